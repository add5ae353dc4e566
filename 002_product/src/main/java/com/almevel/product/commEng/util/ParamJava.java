/*
 * Provides built-in value generators selected by name. methodAll describes their names, purposes
 * and formats, and getType dispatches a name to the matching private generator. The generators
 * cover dates and times from the current clock, random and id-based serial numbers, UUIDs, and an
 * MD5 signature over an outgoing message map. getCommType separately looks up a component's type
 * through the commInfoService bean.
 */
package com.almevel.product.commEng.util;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.MD5;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.product.commEng.model.Method;
import com.almevel.product.commEng.service.CommInfoService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 内置方法java代码类
 */
public class ParamJava {
	/**
	 * Assigned from ServiceAssistant on every getCommType call and held in a static field shared
	 * by all instances.
	 */
	private static CommInfoService commInfoService ; 
	/**
	 * Builds a new list of nine descriptors on each call; each methodName matches a branch of
	 * getType.
	 */
	public static List<Method> methodAll(){
		List<Method> list = new ArrayList<Method>();
		Method m1 = new Method();
		m1.setMethodName("getDate");
		m1.setImplementFun("获取当前日期");
		m1.setRemarks("生成格式：20150305(yyyyMMdd)");
		list.add(m1);
		
		Method m2 = new Method();
		m2.setMethodName("getTime");
		m2.setImplementFun("获取当前时间");
		m2.setRemarks("生成格式：133824(HHmmss)");
		list.add(m2);
		
		Method m3 = new Method();
		m3.setMethodName("getSN");
		m3.setImplementFun("获取随机数");
		m3.setRemarks("生成格式：yyyyMMdd+HHmmss+8位随机数");
		list.add(m3);
		
		Method m4 = new Method();
		m4.setMethodName("getCurrentTime");
		m4.setImplementFun("获取当前时间，精确到秒");
		m4.setRemarks("生成格式：yyyyMMddHHmmss");
		list.add(m4);
		
		Method m5 = new Method();
		m5.setMethodName("getSerialnumber");
		m5.setImplementFun("获取固定值+内码");
		m5.setRemarks("生成格式：内码service_sn固定前缀+内码前两位+9+内码剩余6位");
		list.add(m5);
		
		Method m6 = new Method();
		m6.setMethodName("getSignForAfca");
		m6.setImplementFun("生成签名");
		m6.setRemarks("生成格式：参照亚联签名生成规范");
		list.add(m6);
		
		Method m7 = new Method();
		m7.setMethodName("getCurrentTimeSSS");
		m7.setImplementFun("获取当前时间，精确到毫秒");
		m7.setRemarks("生成格式：yyyyMMddHHmmssSSS");
		list.add(m7);
		
		Method m8 = new Method();
		m8.setMethodName("getInnerCode");
		m8.setImplementFun("获取内码");
		m8.setRemarks("生成格式：内码名称为innerCodeSerial");
		list.add(m8);
		
		Method m9 = new Method();
		m9.setMethodName("getUUIDCode");
		m9.setImplementFun("获取请求标识UUID");
		m9.setRemarks("生成格式：全球唯一UUID");
		list.add(m9);
		
		return list;
	}
	/**
	 * 获取 sn,日期，时间,等内置方法
	 */
	public String getType(String type,String commCode,Map<String, Object> sendMap) throws Exception {
		// An unrecognised or null type matches no branch and returns the empty string; commCode
		// and sendMap are used only for the signature.
		String result = "";
		if("getSN".equals(type)){
			result = getSN();
		}else if("getDate".equals(type)){
			result = getDate();
		}else if("getTime".equals(type)){
			result = getTime();
		}else if("getCurrentTime".equals(type)){
			result = getCurrentTime();
		}else if("getCurrentTimeSSS".equals(type)){
			result = getCurrentTimeSSS();
		}else if("getSerialnumber".equals(type)){
			result = getSerialnumber();
		}else if("getSignForAfca".equals(type)){
			result = getSignForAfca(commCode,sendMap);
		}else if("getInnerCode".equals(type)){
			result = getInnerCode();
		}else if("getUUIDCode".equals(type)){
			result = getUUIDCode();
		}
		return result;
	}


	/**
	 * 获取初始化的UUID请求标识
	 */
	public String getUUIDCode(){
		return UUID.randomUUID().toString();
	}
	/**
	 * 获取内码 
	 */
	private String getInnerCode(){
		return AdminUtil.getNextId("innerCodeSerial");
	}
	/**
	 * 获取SN
	 */
	private String getSN(){
		// Date, time and an 8-digit zero-padded random number from 0 to 99999999, for example
		// "20150305" + "133824" + "00012345".
		return getDate() + getTime() + String.format("%08d", (int)(Math.random() * 100000000));
	}
	
	/**
	 * 获取日期
	 */
	private String getDate(){
		// A new SimpleDateFormat is made on each call, because that class must not be shared
		// across threads without locking.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
	/**
	 * 获取时间
	 */
	private String getTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return sdf.format(new Date());		
	}
	
	private String getCurrentTimeSSS(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return  sdf.format(new Date());
	}
	
	private String getCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return  sdf.format(new Date());
	}
	
	private String getSerialnumber(){
		String number = AdminUtil.getNextId("service_sn");
		// Inserts "9" after the first 12 characters, so "ABCDEFGHIJKL123456" becomes
		// "ABCDEFGHIJKL9123456"; an id shorter than 12 characters throws
		// StringIndexOutOfBoundsException.
		String two = number.substring(0, 12);
		String six = number.substring(12);
		String sn = two +"9"+ six; 
		return sn;
	}
	public static String getCommType(String commCode){
		commInfoService = (CommInfoService)ServiceAssistant.getServiceBean("commInfoService");
		String commType = commInfoService.queryCommType(commCode);
		return commType;
	}
	/**
	 * 生成sign
	 * @param commCode  构件编码
	 * @param sendMap   发送报文map
	 */
	public String getSignForAfca(String commCode,Map<String, Object> sendMap){
		String sign ="";
		// Only component codes containing the checked marker are signed; every other code returns
		// the empty string.
		if(commCode.contains("Afca")){//用于判断是否需要生成加密（系统、应用、服务唯一标识）
			//1.对sendMap报文进行按ASCII升序排序
			Map<String, String> reorderMap = new TreeMap<String, String>();
			for (Map.Entry<String, Object> entry : sendMap.entrySet()) {
				// The TreeMap sorts keys in natural String order; each value is cast to String, so
				// a non-String value throws ClassCastException.
				reorderMap.put(entry.getKey(), (String)entry.getValue());
			}			
			//2.对key和value进行拼装成数组  
			String[][] SendArray = new String[reorderMap.size()][2];//（行，列） 
			// Keys and values come from the same TreeMap, so the two arrays line up index by index
			// in sorted order.
			Object[] keys = reorderMap.keySet().toArray();//传入的map对象的key和value
			Object[] values = reorderMap.values().toArray();
			for(int i = 0; i < SendArray.length;i++){
				SendArray[i][0] = (String)keys[i];
				SendArray[i][1] = (String)values[i];
			}
			//3.先根据二维数组的第1维循环分割数组，在通过第2维循环生成字符串sb
			for (int i = 0; i < SendArray.length; i++) {
				for (int j = 0; j < SendArray[i].length; j++) {
					// Concatenates key and then value for each entry with no separator, so {b=2,
					// a=1} gives "a1b2" before the key is appended.
					sign += SendArray[i][j];
				}			
			}
			//4.在sb后面拼上skey 
			String skey = "YOUR_SKEY_HERE";//亚联系统分配的sKey码
			sign = sign + skey;
			// The string with the key appended is hashed by MD5.encrypt to form the signature.
			sign = MD5.encrypt(sign);
		}
		return sign;
	}

}
