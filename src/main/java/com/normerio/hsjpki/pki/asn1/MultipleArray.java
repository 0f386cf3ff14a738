package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 반복적으로 읽을 수 있는 배열의 기본 구현체입니다.
 */
public class MultipleArray implements Enumeration {
    private Object[] array;
    private int count;
    private int index;
    
    /**
     * 현재 객체를 생성합니다.
     * 
     * @param array 배열
     */
    public MultipleArray(Object[] array) {
        this.array = array;
        this.count = array.length;
        this.index = 0;
    }
    
    /**
     * 현재 객체를 생성합니다.
     * 
     * @param array 배열
     * @param count 끊을 배열의 길이
     */
    public MultipleArray(Object[] array, int count) {
        // count must not exceed array.length. Elements at index count and beyond are never
        // returned.
        this.array = array;
        this.count = count;
        this.index = 0;
    }
    
    /**
     * 다음 엘리먼트가 있는지 검사합니다.
     * 
     * @return 다음 엘리먼트가 있는지의 여부
     */
    public boolean hasMoreElements() {
        if (index < count)
            return true;
        else
            return false;
    }
    
    /**
     * 다음 엘리먼트를 반환합니다.
     * 
     * @return 다음 엘리먼트
     */
    public Object nextElement() {
        // Throws once count elements have been returned, as Enumeration requires when no elements
        // remain.
        if (index < count)
            return array[index++];
        else
            throw new NoSuchElementException("MultipleArray");
    }
}
