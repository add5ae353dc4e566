/*
 * Casts each dom4j Node in a list to Element. A null list gives an empty list, and any non-Element
 * node throws ClassCastException.
 */
package com.almevel.product.rfEngine.rfUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class Dom4jUtil {
	//node集合转化为element
	public static List<Element> nodeToElement(List<Node> list){
		List<Element> elements=new ArrayList<Element>();
		if(list!=null){
			for(Node node : list){
				elements.add((Element)node);
			}
			return elements;
		}
		else{
			return elements;
		}	
	}
}
