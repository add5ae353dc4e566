/*
 * Frames each outgoing String for MINA by prefixing its encoded byte length as a fixed-width
 * header built by LenheadConversion, then sends header and body in one buffer.
 */
package com.almevel.product.commEng.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MyEncoder extends ProtocolEncoderAdapter {
    private final Charset charset;
    private final int commLengthHead;
	private final String lengthTransform;

    public MyEncoder(Charset charset,int commLengthHead,String lengthTransform) {
        this.charset = charset;
        this.commLengthHead = commLengthHead;
        this.lengthTransform = lengthTransform;
    }
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        CharsetEncoder ce = charset.newEncoder();
        IoBuffer buffer = IoBuffer.allocate(2048).setAutoExpand(true);
        String xml = (String)message;
        System.out.println(xml.getBytes(ce.charset()).length);
        // The header counts bytes in the charset, not characters, so "abc" with width 6 and flag
        // "0" is sent as "000003abc".
        buffer.put(LenheadConversion.lenHeadConversion(xml.getBytes(ce.charset()).length,commLengthHead,lengthTransform));
        buffer.put(xml.getBytes(ce.charset()));
        // Flipping switches the buffer to read mode, so only the written bytes are sent.
        buffer.flip();
        out.write(buffer);
        buffer.free();
    }
}
