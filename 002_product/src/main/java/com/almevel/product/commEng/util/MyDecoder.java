/*
 * Splits an incoming byte stream into messages framed by a fixed-width text length header and
 * emits each body as a String. MINA's cumulative decoder keeps unread bytes between calls and
 * calls doDecode again while it returns true.
 */
package com.almevel.product.commEng.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MyDecoder extends CumulativeProtocolDecoder {

    private final Charset charset;
	private final int commLengthHead;

	private final String lengthTransform;

    public MyDecoder(Charset charset,int commLengthHead,String lengthTransform) {//提供字符集属性
        this.charset = charset;
        this.commLengthHead = commLengthHead;
        this.lengthTransform = lengthTransform;
    }
    
    protected boolean doDecode(IoSession session, IoBuffer in,ProtocolDecoderOutput out) throws Exception {
        CharsetDecoder cd = charset.newDecoder();
        int size = 0;
        // The whole header must be present before anything is read; with fewer bytes the call
        // falls through to return false and waits for more data.
        if(in.remaining()>0 && in.remaining()>=commLengthHead){
            byte[] sizeBytes = new byte[commLengthHead];
            // Marks the header start so that an incomplete body can rewind, letting the header be
            // read again on the next call.
            in.mark();
            in.get(sizeBytes);
            String  sizeStr = new String(sizeBytes,"ASCII");
            // Flag "1" reads hex and "0" reads decimal; any other flag leaves size 0, which yields
            // an empty body and the exception below.
            if(lengthTransform.equals("1")){//1表示16进制转换
    			size = Integer.parseInt(sizeStr,16);
    		}else if(lengthTransform.equals("0")){//0表示10进制转换
    			size = Integer.valueOf(sizeStr);
    		}
            if(size > in.remaining()){
                in.reset();
                return false;
            }
            else{
                byte[] bytes = new byte[size];
                in.get(bytes, 0, size);
                String xmlStr = new String(bytes,cd.charset());
                if(null == xmlStr || xmlStr.length() <= 0){
                    throw new Exception("请求报文数据为空！");
                }
                out.write(xmlStr);
                // Returns true only while further bytes remain: with header width 4 decimal,
                // "0005hello0002hi" gives "hello" and then "hi".
                if(in.remaining() > 0){
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
	public void dispose(IoSession session) throws Exception {
		
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		
	}
}
