/*
 * Supplies Apache MINA with a MyEncoder and a MyDecoder that share the same charset, header width
 * and radix flag, so frames written by one side can be read by a peer configured the same way.
 */
package com.almevel.product.commEng.util;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MyCodecFactory implements ProtocolCodecFactory {
    private final MyEncoder encoder;

    private final MyDecoder decoder;
    
    public MyCodecFactory(Charset charSet,int commLengthHead,String lengthTransform) {//提供属性：字符集，长度头位数，进制
    	encoder = new MyEncoder(charSet,commLengthHead,lengthTransform);
        decoder = new MyDecoder(charSet,commLengthHead,lengthTransform);
    }
    
    /**
     * Takes ready-made codecs; note that the decoder comes first in the argument list.
     */
    public MyCodecFactory(MyDecoder decoder, MyEncoder encoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }
    /**
     * Hands the same decoder instance to every session.
     */
    public ProtocolDecoder getDecoder(IoSession session)  throws Exception
    {
        return this.decoder;
    }
    public ProtocolEncoder getEncoder(IoSession session)  throws Exception
    {
        return this.encoder;
    }
}
