/*
 * Loads three property files from the classpath into one shared static Properties table and
 * answers lookups from it. Loading runs when the class initializes, on each constructor call and
 * on reload(). Every load merges into the same table, so a key in a later file overrides an
 * earlier one, and a key missing from a reloaded file keeps its old value.
 */
package com.normerio.hsjpki.common.conf;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 설정 정보 관리 클래스입니다. 클래스 내 properties 변수에 설정 정보를 Property 형태로 보유하고 있습니다. 
 */
public class Config  {
    /**
     * Loaded in this order, so for a key found in two files, the value from the later file wins.
     */
    static final String[] configFiles = {
        "config.properties",
        "cert.properties",
        "message.properties"
    };
    String label = "";
    private static Properties properties = new Properties();
    static {
        loadProperties();
    }

    public Config() {
        super();
        loadProperties();
    }
    /**
     * 설정 파일을 다시 읽는다.
     * @exception java.lang.Exception The exception description.
     */
    public static void reload() throws Exception {
        loadProperties();
    }
    /**
     * 클래스패스에서 설정 파일들을 읽어 properties 에 적재한다.
     */
    private static void loadProperties() {
        boolean configLoaded = false;
        for(int i = 0; i < configFiles.length; i++) {
            // Names have no leading slash, so the lookup is relative to this class's package
            // directory.
            InputStream iStream = Config.class.getResourceAsStream(configFiles[i]);
            if(iStream != null) {
                try {
                    properties.load(iStream);
                    // One successfully loaded file is enough to suppress the warning below.
                    configLoaded = true;
                } catch(IOException ioE) {
                    ioE.printStackTrace();
                }
            }
        }
        if(!configLoaded) {
            System.err.println("경고: " + Arrays.toString(configFiles) + " properties file 로드 실패.\n" 
                + "Make sure that the CLASSPATH entry for " + Arrays.toString(configFiles) + " is an absolute path.");
        }
    }
    public static String getProperty(String name) {
        return properties.getProperty(name);
    }
    public static String getPropertyOrDefault(String name, String defaultValue) {
        // defaultValue is returned only when the key is absent.
        return properties.getProperty(name, defaultValue);
    }
    public static Enumeration getPropertyNames() {
        return properties.propertyNames();
    }
    public static void listProperties(PrintStream out) {
        properties.list(out);  
    }
    public static void listProperties(PrintWriter out) {
        properties.list(out);
    }
}
