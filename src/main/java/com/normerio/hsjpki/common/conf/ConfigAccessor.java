package com.normerio.hsjpki.common.conf;

import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.common.util.StringUtil;

/**
 * 설정 정보를 Typing하여 제공하는 클래스 예) 일부 설정 정보는 int 형태로 입력되어야 한다. <br>
 * 그런데 정보획득 시 string으로 가져오게 되므로 이러한 Type의 변경과 확인이 별도로 필요하다. <br>
 * 이를 간편히 하기 위해 Typing된 Accessor를 제공한다. <br>
 * <blockquote>
 * 
 * <pre>
 * int port = ConfigAccessor.getInt(&quot;DBKey.Port&quot;);
 * </pre>
 * 
 * </blockquote>
 */

public class ConfigAccessor {
    static StringFormatter parser = new StringFormatter();

    /**
     * ConfigData 중 String 값을 가진 key에 대한 접근을 제공한다.
     * <p>
     * 
     * @return java.lang.String
     */
    public static String getString(String key) {
        return StringUtil.nullToEmpty(Config.getProperty(key));
    }

    /**
     * ConfigData 중 int 값을 가진 key에 대한 접근을 제공한다.
     * <p>
     * 
     * @return int, 변환에 실패하면 0
     */
    public static int getInt(String key) {
        try {
            // A missing key or non-numeric text gives 0. That cannot be told apart from a real 0.
            return parser.toInt(Config.getProperty(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * ConfigData 중 int 값을 가진 key에 대한 접근을 제공한다.
     * <p>
     * 
     * @return int, 변환에 실패하면 defaultValue
     */
    public static int getIntOrDefault(String key, int defaultValue) {
        try {
            return parser.toInt(Config.getProperty(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * ConfigData 중 Boolean 값을 가진 key에 대한 접근을 제공한다.
     * <p>
     * 
     * @return boolean
     */
    public static boolean getBoolean(String key) {
        int i=0;
        try {
            // Only "true", in any case, yields true. A missing key or any other text yields false.
            return new Boolean(Config.getProperty(key));
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal Boolean Key : " + key);
        }
    }

}
