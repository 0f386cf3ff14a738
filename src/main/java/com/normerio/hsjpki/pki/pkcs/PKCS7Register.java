/*
 * Maps a type and a key to an implementation class and creates instances of it by reflection,
 * caching one shared instance per class on request. Both tables are static, so every PKCS7Register
 * object sees the same registrations and cached instances. register must run for a type and key
 * before getInstance can resolve them.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.encoding.EncodingException;

import java.util.Hashtable;

final class PKCS7Register {
  /**
   * Maps a type to a Hashtable from key to implementation class; registering the same key again
   * replaces the earlier class.
   */
  private static Hashtable implementations = new Hashtable();

  private static Hashtable instances = new Hashtable();

  public PKCS7Register() {
  }

  public Object instantiate(Class type) throws InstantiationException, IllegalAccessException {
    try {
      // Needs an accessible no-argument constructor; a failure prints a stack trace and is
      // rethrown as EncodingException.
      return type.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
      throw new EncodingException("로컬 구현 생성 중 오류 발생!", e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      throw new EncodingException("로컬 구현 생성 중 오류 발생!", e);
    }
  }

  public Object getInstance(Class type, Object key, boolean shared) throws InstantiationException {
    Hashtable registry = (Hashtable) implementations.get(type);

    if (registry == null) {
      throw new InstantiationException(type.getName() + ".");
    }
    Class implementation = (Class) registry.get(key);

    if (implementation == null) {
      throw new InstantiationException(key + "에 대한 구현을 알 수 없습니다.");
    }
    // A shared request reuses the cached object if there is one. A non-shared request always
    // builds a new object and never touches the cache.
    if (shared) {
      Object instance = instances.get(implementation);
      if (instance != null) {
        return instance;
      }
    }
    try {
      Object instance = instantiate(implementation);
      if (shared)
        instances.put(implementation, instance);
      return instance;
    } catch (IllegalAccessException e) {
      throw new InstantiationException("클래스 " + implementation + "를 사용하여 " + key + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
    }
  }

  public void register(Class type, Object key, Class implementation) {
    Hashtable registry = (Hashtable) implementations.get(type);
    if (registry == null) {
      registry = new Hashtable();
      implementations.put(type, registry);
    }
    registry.put(key, implementation);
  }
}
