/*
 * Builds and decodes ASN.1 SEQUENCE values on top of Constructed. The constructors set the
 * SEQUENCE type and the constructed flag, then may fill the component list by calling encode() on
 * each ASN1Structure in order. The static decodeArray works the other way: it turns each component
 * of a decoded SEQUENCE into a new instance of a class the caller chooses.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class SEQUENCE extends Constructed
{
    /**
     * 이 개체를 초기화한다.
     */
    public SEQUENCE()
    {
        type = ASN1Type.SEQUENCE;
        constructed = true;
    }

    /**
     * 이 개체를 초기화한다.
     * 
     * @param indefinite
     */
    public SEQUENCE(boolean indefinite)
    {
        this();
        // Sets the inherited indefinite flag after the no-argument constructor has already fixed
        // the type.
        this.indefinite = indefinite;
    }

    /**
     * ASN1Structure 개체들로 시퀀스를 채운다.
     * 
     * @param asn1structs
     * @throws ASN1Exception
     */
    public SEQUENCE(ASN1Structure[] asn1structs) throws ASN1Exception
    {
        this();
        // A null or empty array leaves an empty sequence instead of failing.
        if ((asn1structs == null) || (asn1structs.length == 0)) {
            return;
        }

        for (int i = 0; i < asn1structs.length; i++) {
            // Components keep array order, which matters because readers such as VirtualID.decode
            // fetch components by index.
            super.addComponent(asn1structs[i].encode());
        }
    }

    /**
     * Vector로 시퀀스를 채운다. (ASN1)
     * 
     * @param vectorAsn
     * @throws ASN1Exception
     */
    public SEQUENCE(Vector vectorAsn) throws ASN1Exception
    {
        this();

        ASN1Structure[] asn1structs = new ASN1Structure[vectorAsn.size()];
        int i = 0;
        for (Enumeration e = vectorAsn.elements(); e.hasMoreElements();) {
            // Each Vector element must be an ASN1Structure, or this cast throws
            // ClassCastException.
            asn1structs[i++] = (ASN1Structure) e.nextElement();
        }

        if ((asn1structs == null) || (asn1structs.length == 0)) {
            return;
        }

        for (int j = 0; j < asn1structs.length; j++) {
            super.addComponent(asn1structs[j].encode());
        }
    }

    /**
     * ASN1으로부터 해당 클래스 개체들을 채워서 배열을 리턴한다.
     * 
     * @param hostASN
     * @param targetClass
     * @return
     * @throws ASN1Exception
     */
    public static ASN1Structure[] decodeArray(ASN1 hostASN, Class targetClass)
        throws ASN1Exception
    {
        int componentCount = hostASN.countComponents();
        // Array.newInstance gives the array the runtime type targetClass[], so callers can cast
        // the result to that subtype array. targetClass must implement ASN1Structure and have an
        // accessible no-argument constructor.
        ASN1Structure[] asn1structs = (ASN1Structure[]) Array.newInstance(targetClass,
            componentCount);

        try {
            for (int i = 0; i < componentCount; i++) {
                asn1structs[i] = (ASN1Structure) targetClass.newInstance();
                // An ASN1Exception from decode leaves the loop unchanged. Only reflection failures
                // are wrapped in EncodingException below.
                asn1structs[i].decode(hostASN.getComponent(i));
            }

            return asn1structs;
        } catch (InstantiationException e) {
            throw new EncodingException(e);
        } catch (IllegalAccessException e) {
            throw new EncodingException(e);
        }
    }

    /**
     * 이 개체를 문자열로 표시한다.
     */
    public String toString()
    {
        return super.toString() + count + " \uac1c\uc758 \uad6c\uc131\uc694\uc18c";
    }
}
