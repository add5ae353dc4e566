/*
 * Builds chart HTML snippets from one XML template document, which is parsed once into the static
 * root and read from disk beside this class or else from the jar. Each generate method passes a
 * template name to getHtmlStr. getHtmlStr finds the placeholders with the pattern in the "regular"
 * element and fills them from getTemplateValue, which calls bean getters, falls back to the
 * element text, or calls a static method of this class. It then prepends the shared divStr markup.
 * divStr is cleared by getTemplateValue and set only if getDivid runs as a defaultMethod, so the
 * order of those calls decides what is prepended.
 */
package com.almevel.product.rdp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class GraphicUtil {  
	/**
	 * Counter for div ids. getNO_LONG increments it under the class lock.
	 */
	private static long NO_LONG = 0;
	/**
	 * Div markup for the chart being built. It is cleared at the start of getTemplateValue, may be
	 * filled by getDivid, and is then read by getHtmlStr.
	 */
	private static String divStr = "";
	
	/**
	 * Parsed template root. It stays null until a load succeeds and is reused after that.
	 */
	static Element root = null;
    /**
     * Line, pie and column charts use fixed template names, while the gauge and map variants take
     * the name from their data object.
     */
    public static String generateLine(ChartData chartData)
			throws Exception {
		return getHtmlStr("line", chartData);
	}
	public static String generatePie(ChartData chartData) throws Exception {
		return getHtmlStr("pie", chartData);
	}
	public static String generateColumn(ChartData chartData)
			throws Exception {
		return getHtmlStr("column", chartData);
	}
	
	
	public static String generateGauge(GaugeData gaugeData)
			throws Exception {
		return getHtmlStr(gaugeData.getTemplateName(), gaugeData);
	}
	
	public static String generateMap(MapData mapData) throws Exception {
        return getHtmlStr(mapData.getTemplateName(), mapData);
    }
	
	public static String generateCustomHighchart(ChartData data) throws Exception {
        return getHtmlStr("customHighchart", data);
    }
	/**
	 * Joins the div element's baseid with the next counter value, so baseid "chart" and counter 7
	 * give "chart7". It stores the div text with ${DIVID} replaced in divStr. To work as a
	 * defaultMethod it must stay public, static and argument-free, because getTemplateValue finds
	 * it with getMethod and invokes it with a null target.
	 */
	public static synchronized String getDivid() throws Exception{
		Element divE = getRootElement().element("div");
		String divid = divE.attributeValue("baseid") + getNO_LONG();
		divStr = divE.getText().trim().replace("${DIVID}", divid);
		return divid;
	}
	
	public static synchronized long getNO_LONG() {
		long l;
		// At Long.MAX_VALUE the counter restarts: this call returns 0 and the next returns 1.
		if(NO_LONG != Long.MAX_VALUE){
			l = ++NO_LONG;
		}else{
			l = NO_LONG = 0;
		}
		return l;
	}
	
	/**
	 * Unlike getNO_LONG, this neither increments the counter nor takes the class lock.
	 */
	public static long getNowNO_LONG(){
		return NO_LONG;
	}
	public static Element getRootElement() throws Exception{
		if(root == null){
			// First tries the template as a file under this class's package directory, which only
			// exists when classes are unpacked on disk.
			String path =  new GraphicUtil().getClass().getResource("").getPath() + "/resource/SourceTemplate.xml";
			path = java.net.URLDecoder.decode(path,"UTF-8");
			InputStream in = null;
			JarFile jar = null;
			try {
				in = new FileInputStream(new File(path));
	        } catch (Exception e) {
	               // template not on the file system: read it from the jar instead
	               String jarLocation = GraphicUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();   
	               // When the code is packaged, the code source location is the jar itself. It is
	               // URL-decoded and made canonical before it is opened.
	               jarLocation = URLDecoder.decode(jarLocation, "utf-8");
	               jarLocation = new File(jarLocation).getCanonicalPath();
	                   jar = new JarFile(jarLocation);   
	                   
	                   // Scans every entry for the fixed template path. If there is no match, in
	                   // stays null.
	                   Enumeration<JarEntry> entries = jar.entries();   
	                   while(entries.hasMoreElements())   
	                   {   
	                       JarEntry entry = entries.nextElement();   
	                       String name = entry.getName();   
	                       if(name.equals("com/almevel/product/rdp/util/resource/SourceTemplate.xml"))   
	                           in = jar.getInputStream(entry);                           
	                   }                   
	        }
			// The stream and the jar are closed even if parsing fails. Root is assigned only after
			// a successful read, so a failed load is retried on the next call.
			try {
				root =  new SAXReader().read(in).getRootElement();
			} finally {
				if(in != null)
					in.close();
				if(jar != null)
					jar.close();
			}
		}
		return root;
	}
    /**
     * Steps linearly from colorS toward colorE without reaching colorE. The per-channel difference
     * is divided by step in integer arithmetic before the multiply, so S=0, E=255, step=4 gives 63
     * per step: 0, 63, 126, 189. A step of 0 gives an empty array.
     */
    public static String[] colorAry(String colorS, String colorE, int step) {
        String[] returnData = new String[step];
        int[] gradient = new int[3];
        int[] S = color2Rgb(colorS);
        int[] E = color2Rgb(colorE);
        for(int N = 0;N<step;N++){
            for(int c=0;c<3;c++){
                gradient[c]=S[c]+(E[c]-S[c])/step*N;
            }
            returnData[N] = rgb2Color(gradient);
        }
        return returnData;
    }

    /**
     * The first step/2 entries move from S toward M, the rest from M toward E. N counts within each
     * half. For S=0, M=128, E=255, step=4: 0, 64, then 128, 128+63=191.
     */
    public static String[] colorAry(String colorS,String colorM, String colorE, int step) {
        String[] returnData = new String[step];
        int[] gradient = new int[3];
        int[] S = color2Rgb(colorS);
        int[] M = color2Rgb(colorM);
        int[] E = color2Rgb(colorE);
        for(int N = 0;N<step;N++){
            // With step 1, step/2 is 0, so only the second branch runs, with divisor 1, and the
            // single entry is colorM.
            if(N < step/2){
                for(int c=0;c<3;c++){
                    gradient[c]=S[c]+(M[c]-S[c])/(step/2)*N;
                }
            }else{
                for(int c=0;c<3;c++){
                    gradient[c]=M[c]+(E[c]-M[c])/(step-step/2)*(N-step/2);
                }
            }
            returnData[N] = rgb2Color(gradient);
        }
        return returnData;
    }

	/**
	 * A middle attribute on the template's color element switches to the three-stop gradient.
	 * MapData calls this with one step per group rule.
	 */
	public static String[] getTemplateColors(String element, int step) throws Exception {
		Element colorEle = getRootElement().element(element).element("color");
		String startColor = colorEle.attributeValue("start");
		String middleColor = colorEle.attributeValue("middle");
		String endColor = colorEle.attributeValue("end");
		String[] colors = null;
		if(middleColor != null){
			colors = colorAry(startColor,middleColor,endColor, step);
		}else{
			colors = colorAry(startColor,endColor, step);
		}
		return colors;
	}
	
	/**
	 * Returns the trimmed text of a direct child of the root, or null when there is no such child.
	 */
	public static String getTemplateText(String element) throws Exception{
		String returnData =  getRootElement().elementText(element);
		if(returnData != null)
			returnData = returnData.trim();
		return returnData;
	}
	public static synchronized String getHtmlStr(String templateName, Object data) throws Exception{
		
		String templateText = getTemplateText(templateName);
		List<String> matchStrList = getMatchStrList(templateText);
		Map<String, String> templateValueMap = getTemplateValue(templateName, data);
		// divStr is read only after getTemplateValue has run, so it holds the div markup produced
		// by this call's defaults, or "" if none produced any.
		String htmlStr = divStr;
		for(String matchStr : matchStrList){
			String value =  templateValueMap.get(matchStr);	
			// Placeholders with no value stay in the output as they are. The value is quoted,
			// so '$' and '\' in a value are taken literally.
			if(null != value){
				templateText= templateText.replaceAll(getMatchStr(matchStr), Matcher.quoteReplacement(value));
			}
		}
		
		// The output is the div markup, a newline, then the filled template.
		htmlStr += "\n" + templateText;
		return htmlStr;
	}
	@SuppressWarnings("unchecked")
	private static Map<String,String> getTemplateValue(String element, Object obj) throws Exception{
		divStr = "";
		Map<String,String> returnData = new HashMap<String,String>();
		Element defaultValue = null;
		try{
			// A missing template element raises a NullPointerException here, which is rethrown
			// with a fixed message. A template element without values fails at the next use
			// instead.
			defaultValue = getRootElement().element(element).element("values");
		}catch(Exception e){
			throw new Exception("无此节点");
		}
		List<Element> elements = defaultValue.elements();
		for(Element e : elements){
			String value = "";
			String property = e.attributeValue("property");
			String defaultMethod = e.attributeValue("defaultMethod");
			String prepend = e.attributeValue("prepend");
			if(obj != null){
				Object returnValue = null;
				if(property != null && !"".equals(property)){
					// property "dataStr" calls getDataStr(). The getter must be public and take no
					// arguments.
					returnValue = obj.getClass().getMethod(getterName(property)).invoke(obj);
					if(returnValue != null && !"".equals(returnValue))
						value = returnValue +"";
				}
			}
			if("".equals(value)){
				value =e.getText().trim();
				if(defaultMethod != null){
					// A null result from the default method gives an empty value, so prepend is
					// then skipped.
					Object returnValue = GraphicUtil.class.getMethod(defaultMethod).invoke(null);
					value = (returnValue==null)?"":returnValue + "";
				}
			}
			if(!"".equals(value) && prepend != null){
				value = prepend + value;
			}
			// getHtmlStr looks values up by the captured placeholder text, so placeholders must
			// use the element name in upper case.
			returnData.put(e.getName().toUpperCase(), value);
		}
		return returnData;
	}

	/**
	 * Collects capture group 1 of every match in order, keeping duplicates. The regular pattern
	 * must define at least one group.
	 */
	private static List<String> getMatchStrList(String text) throws Exception {
		List<String> returnData = new ArrayList<String>();
		Pattern p = Pattern.compile(getTemplateText("regular"));
		Matcher match = p.matcher(text);
		while(match.find()){
			returnData.add(match.group(1));
		}
		
		return returnData;
	}
	
	private static String getterName(String name){
		return "get" + capitalizeWords(name);
	}
	/**
	 * Builds the regex for one placeholder from the regular element's start and end attributes.
	 * The name is inserted as is.
	 */
	private static String getMatchStr(String str) throws Exception {
		Element regular = getRootElement().element("regular");
		return regular.attributeValue("start")+str+regular.attributeValue("end");
	}
	/**
	 * Upper-cases the first character and each character after a space, keeping the spaces, so
	 * "data str" gives "Data Str".
	 */
	private static String capitalizeWords(String source){
		char prevc = ' ';
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < source.length(); i++ ) {
            char c = source.charAt(i);
            if( c != ' ' && prevc == ' ') {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(c);
            }
            prevc = c;
        }
        return sb.toString();
	}
	/**
	 * Expects #RRGGBB: it skips the first character and parses three hex pairs, so #FF8000 gives
	 * 255, 128, 0.
	 */
	private static int[] color2Rgb(String hexStr) {
        int r = Integer.parseInt(hexStr.substring(1, 3), 16);
        int g = Integer.parseInt(hexStr.substring(3, 5), 16);
        int b = Integer.parseInt(hexStr.substring(5, 7), 16);
        return new int[] { r, g, b };
    }
    /**
     * Pads each channel to two hex digits and upper-cases the result, so {255, 8, 0} gives
     * #FF0800.
     */
    private static String rgb2Color(int[] rgbAry) {
        String returnData = "#";
        for(int i=0;i<3;i++){
            String c = Integer.toHexString(Math.round(rgbAry[i]));
            if(c.length() == 1){
                c = "0" + c;
            }
            returnData += c;
        }
        return returnData.toUpperCase();
    }
}
