package com.normerio.hsjpki.common.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomBytes
{
    public static byte[] randomBytes()
    {
          byte newBytes[] = null;
          SecureRandom sr = null;

        try
        {
             // left to seed itself from the system entropy source
             sr = SecureRandom.getInstance("SHA1PRNG");
             newBytes = new byte[20];
             sr.nextBytes(newBytes);
        }
        catch (NoSuchAlgorithmException ex)
        {}

        return  newBytes;
    }

    public static byte[] randomBytesOfLength( int length )
    {
          byte newBytes[] = null;
          SecureRandom sr = null;

        try
        {
             // left to seed itself from the system entropy source
             sr = SecureRandom.getInstance("SHA1PRNG");
             // A negative length throws NegativeArraySizeException, which is not caught here.
             newBytes = new byte[length];
             sr.nextBytes(newBytes);
        }
        catch (NoSuchAlgorithmException ex)
        {}

        return  newBytes;
    }

    protected static int spinCount()
    {
        return  countYieldsDuring( 100 );
    }

    // counts the yields made while a thread sleeps for the given milliseconds
    protected static int countYieldsDuring( int duration )
    {
        int count = 0;
        Thread sleeper = new SleepThread( duration );

        sleeper.start();

        // Busy-yields until the sleeper thread ends; the count depends on scheduling and machine
        // load.
        while ( sleeper.isAlive() )
        {
            count++;
            Thread.yield();
        }

        return  count;
    }
}
