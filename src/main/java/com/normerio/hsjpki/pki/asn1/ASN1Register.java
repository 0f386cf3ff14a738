/*
 * Registers implementation classes under a superclass and a key, and builds their instances by
 * reflection. register fills a per-superclass table; getInstance looks up that table and then the
 * key, and either returns a cached instance or creates one through newInstance, caching it when
 * singleton is true.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Hashtable;

/**
 * 상위 클래스와 키별로 ASN1 구현 클래스를 등록하고, 그 인스턴스를 생성합니다.
 */
final class ASN1Register {

	private static Hashtable	implementations = new Hashtable();
	/**
	 * Keyed by implementation class, not by key, so two keys registered to the same class share
	 * one cached instance.
	 */
	private static Hashtable	instances = new Hashtable();

	public ASN1Register() {
	} // end ASN1Register();

	public Object newInstance(Class clazz) throws InstantiationException, IllegalAccessException {
		try {
			// Needs an accessible no-argument constructor; failures print a stack trace and are
			// rethrown as EncodingException.
			return clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new EncodingException("hsjpki 구현 생성 중 오류 발생!", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new EncodingException("hsjpki 구현 생성 중 오류 발생!", e);
		} // end try
	} // end newInstance(Class);

	public Object getInstance(Class superClass, Object key, boolean singleton)
		throws InstantiationException {
		Hashtable impl = (Hashtable)implementations.get(superClass);
		if (impl==null)
			throw new InstantiationException(superClass.getName() + ".");
		Class classInstance = (Class)impl.get(key);
		if (classInstance==null)
			throw new InstantiationException(key + "에 대한 구현을 알 수 없습니다.");
		if (singleton) {
			Object o = instances.get(classInstance);
			if (o!=null) return o;
		} // end if

		Object ret = null;
		try {
			ret = newInstance(classInstance);
		} catch (IllegalAccessException e) {
			throw new InstantiationException("클래스 " + classInstance
				+ "를 사용하여 " + key +
				"의 인스턴스를 생성중 오류 발생 : " +e.getMessage());
		} // end try
		// Only singleton calls fill the cache; other calls always return a fresh object.
		if (singleton) instances.put(classInstance, ret);
		return ret;
	} // end getInstance(Class, Object, boolean);

	public void register(Class superClass, Object key, Class impl) {
		Hashtable tbl = (Hashtable)implementations.get(superClass);
		if (tbl==null) {
			tbl = new Hashtable();
			implementations.put(superClass, tbl);
		} // end if
		// Registering the same key again replaces the earlier implementation class.
		tbl.put(key, impl);
	} // end register(Class, Object, Class);

} // end class ASN1Register
