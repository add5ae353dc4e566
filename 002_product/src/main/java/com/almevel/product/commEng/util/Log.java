/*
 * Wraps an SLF4J logger so every message is prefixed with the current lsh value in square
 * brackets, for example "[A1]text".
 */
package com.almevel.product.commEng.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
	private Logger log = LoggerFactory.getLogger(this.getClass());
	String lsh = "";
	
	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}
	
	public void info(String info){
		// A null lsh is reset to empty, so the prefix prints as "[]" rather than "[null]".
		if(lsh==null)lsh = "";
		log.info("["+lsh+"]"+info);
	}
	public void error(String error){
		if(lsh==null)lsh = "";
		log.error("["+lsh+"]"+error);
	}
	public void error(String error,Exception e){
		if(lsh==null)lsh = "";
		log.error("["+lsh+"]"+error,e);
	}
	public void debug(String debug){
		if(lsh==null)lsh = "";
		log.debug("["+lsh+"]"+debug);
	}
}
