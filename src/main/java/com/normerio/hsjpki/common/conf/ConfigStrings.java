package com.normerio.hsjpki.common.conf;

import com.normerio.hsjpki.common.util.StringFormatter;
import com.normerio.hsjpki.common.util.StringUtil;

/**
 * 설정 정보 중 String 값을 제공하는 용도로 사용된다.<p>
 */
public class ConfigStrings {
    StringFormatter parser = new StringFormatter();

    /**
     * 설정 정보를 요청할 때 쓴다. 
     * @param key String
     * @return String
     */
    public static String getString(String key) {
        // This gives the same result as ConfigAccessor.getString, with a missing key turned into
        // an empty string through nullToEmpty.
        return StringUtil.nullToEmpty(Config.getProperty(key));
    }

}
