/*
 * Maps a pair of a type and an identifier to an implementation class, then builds objects of that
 * class by reflection when asked. `register` fills a two-level table, and `getImplementation`
 * reads it back and creates an instance through `createInstance`. Both tables are static, so every
 * `ExtensionRegister` object shares the same registrations and the same cache. A type must be
 * registered before `getImplementation` is asked for it, or an `InstantiationException` is thrown.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Hashtable;

final class ExtensionRegister
{
	/**
	 * Outer table keyed by the type `Class`; each value is an inner `Hashtable` from identifier to
	 * implementation `Class`.
	 */
	private static Hashtable implementations = new Hashtable();
	/**
	 * Cache of created objects keyed by implementation class; it is written only when `persist` is
	 * true.
	 */
	private static Hashtable instances = new Hashtable();

	public ExtensionRegister()
	{
	}

	public Object createInstance(Class cls)
		throws InstantiationException, IllegalAccessException
	{
		Object obj = null;

		try {
			// `newInstance` needs an accessible no-argument constructor; a failure is printed and
			// rethrown wrapped in `EncodingException`.
			obj = cls.newInstance();
		} catch (InstantiationException iexc) {
			iexc.printStackTrace();
			throw new EncodingException("로컬 구현 생성 중 오류 발생!", iexc);
		} catch (IllegalAccessException aexc) {
			aexc.printStackTrace();
			throw new EncodingException("로컬 구현 생성 중 오류 발생!", aexc);
		}

		return obj;
	}

	public Object getImplementation(Class type, Object oid, boolean persist)
		throws InstantiationException
	{
		Hashtable kv = (Hashtable) implementations.get(type);

		if (kv == null) {
			throw new InstantiationException(type.getName() + ".");
		}

		Class cls = (Class) kv.get(oid);

		if (cls == null) {
			throw new InstantiationException(oid + "에 대한 구현을 알 수 없습니다.");
		} else {
			Object obj = null;

			// The cache is keyed by class, not by identifier, so two identifiers registered to the
			// same class share one cached object.
			if (persist) {
				obj = instances.get(cls);

				if (obj != null) {
					return obj;
				}
			}

			try {
				obj = createInstance(cls);
			} catch (IllegalAccessException aexc) {
				throw new InstantiationException("클래스 " + cls + "를 사용하여 " + oid
						+ "의 인스턴스를 생성중 오류 발생 : " + aexc.getMessage());
			}

			if (persist) {
				instances.put(cls, obj);
			}

			return obj;
		}
	}

	public void register(Class type, Object oid, Class cls)
	{
		Hashtable kv = (Hashtable) implementations.get(type);

		if (kv == null) {
			kv = new Hashtable();
			implementations.put(type, kv);
		}

		// Registering the same type and identifier again replaces the earlier class.
		kv.put(oid, cls);
	}
}
