/*
 * Encrypts and decrypts text with one RSA key. The data is split into blocks that fit the key size
 * and the results are joined; cipher text travels as Base64.
 */
package com.almevel.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import com.almevel.common.exception.ServiceException;

/**
 * RSA encryption of message bodies (PKCS#1 padding, block by block, Base64 text). new RSAUtil()
 * uses this program's own key from the setting almevel.rsa.private-key; new RSAUtil("PEM", key)
 * uses a partner's PEM key (public or private).
 */
public class RSAUtil {

    private final Key key;

    public RSAUtil() {
        // With no program context or no setting the key is null, which raises the not-configured
        // error.
        this("PEM", ServiceAssistant.getProperty("almevel.rsa.private-key"));
    }

    public RSAUtil(String keyFormat, String pemKey) {
        if (pemKey == null || pemKey.isBlank()) {
            throw new ServiceException("未配置" + keyFormat + "密钥");
        }
        try {
            // Stripping the BEGIN and END lines leaves Base64, which the MIME decoder reads across
            // line breaks.
            byte[] der = Base64.getMimeDecoder().decode(pemKey.replaceAll("-----[A-Z ]+-----", ""));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // A header containing PRIVATE selects a PKCS#8 private key; any other header is read
            // as an X.509 public key.
            key = pemKey.contains("PRIVATE") ? factory.generatePrivate(new PKCS8EncodedKeySpec(der))
                    : factory.generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            throw new ServiceException("密钥格式错误", e);
        }
    }

    public String encryText(String text) {
        // PKCS#1 padding takes 11 bytes of each block, so a 2048-bit key holds 256 − 11 = 245
        // bytes of text per block.
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - 11;
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), block));
    }

    public String decryText(String text) {
        // Each encrypted block is as long as the modulus: 256 bytes for a 2048-bit key.
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        return new String(run(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text), block), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data, int block) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The last chunk may be short: 500 bytes encrypt as chunks of 245, 245 and 10, giving
            // three 256-byte blocks.
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new ServiceException("RSA加解密失败", e);
        }
    }
}
