/*
 * Reads an input stream to its end in 1 KB chunks and decodes the bytes with the platform default
 * charset; submitGetData depends on it.
 */
package com.solbetro.roprocam.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static String streamToString(InputStream is){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int len;
        try {
            while ((len=is.read(buffer))!=-1){
                baos.write(buffer,0,len);
            }
            return baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any IOException discards the bytes already read and returns null. The stream is not
        // closed.
        return null;
    }
}
