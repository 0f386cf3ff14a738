/*
 * Evicts expired or malformed UtilPlainText records from a shared static Hashtable on a timer.
 * startService sizes the table, clamps the period and schedules a fresh instance, whose run scans
 * every key on each tick. A record is removed when its first item, a decimal millisecond save
 * time, is older than the expiry, or when it holds some count of items other than expectedCount.
 * All state is static, so every instance shares it.
 */
package com.normerio.hsjpki.process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class KeyExpiryTask extends TimerTask
{
	private static String logPrefix = "E2EServerKeyLifeCycleService:";
	
	private static long timeoutMillis = 0;
	private static long TotalRemoveCount = 0;
	private static int keyExpiryInSecond = 10*60;
	public static Hashtable keyTable = null;
	
	/**
	 * Records with any other item count are removed, but they are not added to the removal total.
	 */
	public static int expectedCount=4; 
	
	private static KeyExpiryTask instance = null;
	private static Timer timer = null;
	private static int excecuteInterval = 20*1000;
	
	public void startService(int keyExpiryInSecond, int maxKeyCount, int excecuteIntervalInSecond)
	{
		this.keyExpiryInSecond = keyExpiryInSecond;
		
		int maxKey = maxKeyCount;
		// Initial table capacity is clamped to 1000..100000; e.g. 50 becomes 1000.
		if( maxKey < 1000 ) maxKey = 1000;
		if( maxKey > 100000 ) maxKey = 100000;
		
		keyTable = new Hashtable(maxKey);
		
		int interval = excecuteIntervalInSecond;
		// Period is clamped to 10..600 seconds, so 5 gives 10000 ms; the first run comes 10 s
		// after scheduling.
		if( interval < 10 ) interval = 10;
		if( interval > 10*60 ) interval = 10*60;
		excecuteInterval = interval*1000;
		
		timer = new Timer();
		instance = new KeyExpiryTask();
		timer.scheduleAtFixedRate(instance, 10000, excecuteInterval);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		if( 1==1 ) 	System.out.println( logPrefix + "run()");
		
		String key = null;
		
		long now =0;
		
		try
		{
				
			// While the value is below 30 s it is recomputed on each tick; an expiry of 600 s
			// gives 600000 ms once, and the value then stays fixed.
			if(timeoutMillis < 30*1000L)
			{
				// 30초 미만이면 키 유효기간 값을 그대로 사용
				timeoutMillis = keyExpiryInSecond * 1000L;
			}
			
			Date today = new Date();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if( 1==1 ) System.out.println( logPrefix + fmt.format(today) );
			
			Enumeration e = keyTable.keys();

			now = System.currentTimeMillis();
									
			int currentRemoveCount=0;
			while(e.hasMoreElements())
			{
				key = (String)e.nextElement();
				
				UtilPlainText pkp = ((UtilPlainText)keyTable.get(key));
				
				// 첫 항목은 저장 시각(ms)
				byte[] saveB = pkp.getBytes(0);
				// A missing first item or non-numeric text throws here and ends this tick's scan;
				// the catch then removes that key.
				long saveTime = Long.parseLong( new String(saveB) );
				
				if( 1==1 ) System.out.println(key+":"+keyTable.get(key));
				
				if( now - saveTime > timeoutMillis )
				{
					if( 1==1 ) System.out.println("REMOVE timeout key:"+key+":"+keyTable.get(key));
					keyTable.remove(key);
					currentRemoveCount++;
				}
				if( expectedCount != pkp.count() )
				{
					if( 1==1 ) System.out.println("REMOVE strange key:"+key+":"+keyTable.get(key));
					keyTable.remove(key);
				}
			}
			TotalRemoveCount += currentRemoveCount;
			
			System.out.println( "REMOVE KEY cur:"+currentRemoveCount+",\tTOTAL:"+TotalRemoveCount);
			
			if( TotalRemoveCount > 1000*10000 ) TotalRemoveCount = 0;
		
			key = null;
			
			System.out.println( "SIZE:"+keyTable.size());
		}
		
		catch (Exception e1) {

			e1.printStackTrace();		
			System.out.println( logPrefix + "error:KEY["+key+"], msg["+e1.toString()+"]" );

			//에러 발생시 해당 키 삭제를 시도 함
			try{
				keyTable.remove(key);
			}catch(Exception e2){
				
			}
		}
	 	
	}
	
	public void purgeKey()
	{
		keyTable.clear();		
	}

}
