package com.zenvorio.thirdparty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CommandUtil {
    private CommandUtil() {
    }
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }
    public static final CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads a system property through reflection; returns null when the class or method is
     * unavailable or the call throws.
     */
    public String getProperty(String propertyName) {
        String propertyValue = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class});
            Object value = get.invoke(null, new Object[]{propertyName});
            if (value != null){
                propertyValue = (String) value;
            }
        }catch (Throwable ex){
            // property not readable, return null
        }
        return  propertyValue;
    }

    /**
     * Runs cmd through a shell fed on stdin and returns its stdout, or null on any failure. Stderr
     * is never read.
     */
    public String exec(String cmd) {
        String result = null;
        Process process = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bos = new BufferedOutputStream(process.getOutputStream());
            bis = new BufferedInputStream(process.getInputStream());
            bos.write(cmd.getBytes());
            bos.write('\n');
            bos.flush();
            // Closing stdin ends the shell's input, so the shell exits and the read below reaches
            // end of stream.
            bos.close();
            result = getStrFromBufferInputSteam(bis);
            process.waitFor();
        } catch (Exception e) {
            // failure yields a null result
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Reads until end of stream and decodes the bytes with the platform default charset; a read
     * error keeps what was read so far.
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read > 0) {
                    result.write(buffer, 0, read);
                }
                if (read < 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
