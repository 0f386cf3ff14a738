/*
 * Wraps the parent license password utility, re-exposing its encrypt and decrypt methods unchanged
 * and adding console banners. usage prints the expected command-line form, and output prints a
 * result between brackets. main installs the provider named mobile before any password call. It
 * then encrypts a fixed sample password, decrypts a fixed encrypted string and prints both results
 * without reading its arguments.
 */
package com.aldetor.servertoolkit;

/**
 * 라이선스 패스워드 생성/복호화를 위한 유틸리티 클래스.
 * 단독 실행 시 [1] 암호, [2] 복호, [LIC_PATH] 라이선스 파일 경로, [PASSWORD] 비밀번호 순으로 입력.
 *
 */
public class PasswordUtil extends com.aldetor.pki.utility.PasswordUtil {

    @Override
    public String genEncPassword(String password) {
        return super.genEncPassword(password);
    }

    @Override
    public String getPlainPassword(String encPassword) {
        return super.getPlainPassword(encPassword);
    }

    public void usage() {
        System.out.println("");
        System.out.println("******************************************************");
        System.out.println("");
        System.out.println(" Password Utility V2.0.0");
        System.out.println("");
        System.out.println("******************************************************");
        System.out.println(" Usage >>>");
        System.out.println(" java -cp zalvaraCoreServer3.0.0.3.jar com.aldetor.servertoolkit.PasswordUtil [1/2] [LIC_PATH] [PASSWORD]");
        System.out.println("");
        System.out.println(" [1] : enc, [2] : dec");
        System.out.println(" [LIC_PATH] : License File Path");
        System.out.println(" [PASSWORD] : Plain or Encrypted Password(include \"ENC:\")");
        System.out.println("");
    }

    public void output(String password) {
        System.out.println("");
        System.out.println("******************************************************");
        System.out.println("");
        System.out.println(" Password Utility V2.0.0");
        System.out.println("");
        System.out.println("******************************************************");
        System.out.println(" RESULT >>>");
        System.out.println(" ([,] is not value)");
        // The brackets mark where the value starts and ends, so an empty result prints as [] and
        // leading or trailing spaces stay visible.
        System.out.println(" [" + password + "]");
        System.out.println("");
    }

    public static void main(String[] args) {

        PasswordUtil pwdUtil = new PasswordUtil();

        com.aldetor.servertoolkit.HSJProvider.installProvider("mobile");

        String sret = pwdUtil.genEncPassword("abcd");
        System.out.println("ss="+sret);

        // The ENC: prefix marks the input as an encrypted password, the same form that usage asks
        // for on the command line.
        String sss = pwdUtil.getPlainPassword("ENC:7651b912b13d507b915685763b689190");
        System.out.println("dd="+sss);


    }
}
