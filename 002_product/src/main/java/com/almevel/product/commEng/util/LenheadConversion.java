/*
 * Builds the fixed-width length header that prefixes socket messages as zero-padded hex or decimal
 * text in ISO-8859-1, and reads it back.
 */
package com.almevel.product.commEng.util;

import com.almevel.common.exception.ServiceException;

public class LenheadConversion {
	private static String getCharSetOfHead() {
		String charset = "ISO-8859-1";
		return charset;
	}
	/**
	 * flage 为1时16进制转换，否则10进制转换
	 */
    public static byte [] lenHeadConversion(int source,int length,String flage)throws Exception {  
        String flage1 = "";  
        if(flage.equals("1")){  
            flage1 = "x";  
        }else{  
            flage1 = "d";  
        }  
        // Source 255 with length 4 and flag "1" gives format "%1$04x", so "00ff"; flag "0" gives
        // "0255"; a wider value is not cut to length.
        String data_length = String.format("%1$0"+length+flage1,source);  
        
        return data_length.getBytes(getCharSetOfHead()); 
    }  
    
    public static int getHeadLengthOfInt(int source,int length,String flage) {
    	int head_length=0;
    	try {
    		byte[] byte_length = lenHeadConversion(source, length, flage);
    		// Parses the header back with the same radix; any failure is rethrown as
    		// ServiceException.
    		head_length = Integer.parseInt(new String(byte_length, getCharSetOfHead()), "1".equals(flage) ? 16 : 10);
		} catch (Exception e) {
			throw new ServiceException("主动发送构件:socket获取报文长度报错!",e);
		}
    	return head_length;	
    }
    
}
