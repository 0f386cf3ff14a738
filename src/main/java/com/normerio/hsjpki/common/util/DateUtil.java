/*
 * Date and time helpers fixed to Japan time. Loading the class replaces the JVM-wide default time
 * zone, which affects every caller. The static formatters convert Date values to strings. The
 * instance getters read the fields of fresh JST Calendar instances into zero-padded yyyyMMdd or
 * HHmmss strings. The yyyyMMdd string arithmetic works two ways: shiftDate, plusDays and minusDays
 * walk month lengths by hand, while the day-gap, millisecond-gap and last-day methods go through
 * Calendar.
 */
package com.normerio.hsjpki.common.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 날짜, 시간 유틸리티
 */
public class DateUtil {
	/**
	 * No instance state exists, so a new instance only gives access to the non-static methods.
	 */
	public DateUtil() {
	}

	private static TimeZone tokyoZone;
	/**
	 * Set once in the static block, after the default zone has been replaced.
	 */
	public final static TimeZone defaultZone;
	public static final int DEFAULT_OFFSET = 0;
	static {
		tokyoZone = TimeZone.getTimeZone("Asia/Tokyo");
		// The Asia/Tokyo zone is installed as the JVM-wide default, so every later
		// TimeZone.getDefault() and defaultZone use its ID, rules and offset; setID keeps the
		// same ID.
		tokyoZone.setID("Asia/Tokyo");
		TimeZone.setDefault(tokyoZone);
		defaultZone = TimeZone.getDefault();
	}

	public static String formatDate(Date adtDate, String asFormat) {
		// applyPattern replaces the initial pattern. The locale affects only localized text such
		// as month and weekday names, and the zone is the JVM default set in the static block.
		SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.KOREA);
		sdfFormat.applyPattern(asFormat);
		Date adjustedDate = adjustToJst(adtDate);
		return sdfFormat.format(adjustedDate);
	}
	
	/**
	 * Moves the instant back nine hours and then formats it in the default Tokyo zone (UTC+9), so
	 * the printed wall time reads as UTC; 18:00 in Tokyo prints as 09:00.
	 */
	public static String formatDateUtc(Date adtDate, String asFormat) {
		SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.KOREA);
		sdfFormat.applyPattern(asFormat);
		Date adjustedDate = toUtc(adtDate);
		return sdfFormat.format(adjustedDate);
	}

	public static Date adjustToJst(Date adtDate) {
		Calendar calNow = Calendar.getInstance(defaultZone, Locale.KOREA);
		calNow.setTime(adtDate);
		// Adding zero minutes leaves the instant unchanged, so the result equals the input's time.
		calNow.add(Calendar.MINUTE, 0);
		return calNow.getTime();
	}
	
	public static Date toUtc(Date adtDate) {
		Calendar calNow = Calendar.getInstance(defaultZone, Locale.KOREA);
		calNow.setTime(adtDate);
		// Calendar.HOUR with -9 subtracts nine hours, so 18:30 becomes 09:30.
		calNow.add(Calendar.HOUR, 0 - 9);
		return calNow.getTime();
	}

	
	/**
	 * 현지시각 14자를 갖는 component를 가져옵니다.
	 * 
	 * @return String : 현지시각 yyyyMMddHHmmss
	 */

	public static String getCurrentTimestamp() {
		DateUtil du = new DateUtil();
		String asRetVal = du.getTodayDate() + du.getCurrentTime();
		return asRetVal;
	}

	/**
	 * 현지날짜 8자를 갖는 component를 가져옵니다.
	 * 
	 * @return String : 현지날짜 yyyyMMdd
	 */

	public String getTodayDate() {
		// Pads to two digits, so month 3 becomes "03". Each field comes from its own Calendar
		// instance.
		DecimalFormat nft = new DecimalFormat("00");

		int year, month, date;

		year = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		month = 1 + Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.MONTH);
		date = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.DATE);

		return (String.valueOf(year)) + nft.format(month) + nft.format(date);
	}

	/**
	 * 현지날짜 기준의 몇날전 Date 8자를 갖는 component를 가져옵니다.
	 * 
	 * @return String :  yyyyMMdd
	 */

	public String getDateDaysAgo(int ndays) {
		
		DecimalFormat nft = new DecimalFormat("00");

		int year, month, date;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		
		// Casting to long before multiplying avoids int overflow; 30 days is 2,592,000,000 ms,
		// which is more than Integer.MAX_VALUE. A negative ndays gives a later date.
		cal.setTime(new Date(System.currentTimeMillis()-(long)ndays*24*60*60*1000));
		
		year = cal.get(Calendar.YEAR);
		month = 1 + cal.get(Calendar.MONTH);
		date = cal.get(Calendar.DATE);
		return (String.valueOf(year)) + nft.format(month) + nft.format(date);
	}
	
	
	/**
	 * 현지시각 6자를 갖는 component를 가져옵니다.
	 * 
	 * @return String : 현지시각 HHmmss
	 */

	public String getCurrentTime() {
		DecimalFormat nft = new DecimalFormat("00");

		int hour, minute, second;

		hour = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.HOUR_OF_DAY);
		minute = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.MINUTE);
		second = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.SECOND);

		return nft.format(hour) + nft.format(minute) + nft.format(second);
	}

	/**
	 * 요일을 int로 가져옵니다.(일:1) (월:2) (화:3) (수:4) (목:5)
	 * (금:6) (토:7)
	 * 
	 * @return int
	 */

	public int getDayOfWeek() {
		return Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 요일 이름을 가져옵니다.(String)
	 * 
	 * @return String
	 */

	public String getDayOfWeekName() {
		int day = getDayOfWeek();
		String nday = "";
		// Any value outside 1 to 7 leaves the empty string.
		switch (day) {
		case 1:
			nday = "\uc77c\uc694\uc77c";
			break;
		case 2:
			nday = "\uc6d4\uc694\uc77c";
			break;
		case 3:
			nday = "\ud654\uc694\uc77c";
			break;
		case 4:
			nday = "\uc218\uc694\uc77c";
			break;
		case 5:
			nday = "\ubaa9\uc694\uc77c";
			break;
		case 6:
			nday = "\uae08\uc694\uc77c";
			break;
		case 7:
			nday = "\ud1a0\uc694\uc77c";
			break;
		}
		return nday;
	}

	/**
	 * 두 날짜(yyyyMMdd) 사이의 일수를 구한다
	 * @param as_st_date
	 * @param as_ed_date
	 * @return
	 */

	public static String getDaysBetween(String as_st_date, String as_ed_date) {
		// Null or empty input returns "". Malformed input throws from substring or parseInt,
		// because those calls sit outside the try. The catch returns null. The result is negative
		// when the end date comes before the start date.
		String as_rtrn_value = "";
		if (as_st_date == null)
			return as_rtrn_value;
		if (as_ed_date == null)
			return as_rtrn_value;
		if (as_st_date.length() == 0)
			return as_rtrn_value;
		if (as_ed_date.length() == 0)
			return as_rtrn_value;
		int st_date_year = Integer.parseInt(as_st_date.substring(0, 4));
		int st_date_month = Integer.parseInt(as_st_date.substring(4, 6));
		int st_date_day = Integer.parseInt(as_st_date.substring(6, 8));
		int ed_date_year = Integer.parseInt(as_ed_date.substring(0, 4));
		int ed_date_month = Integer.parseInt(as_ed_date.substring(4, 6));
		int ed_date_day = Integer.parseInt(as_ed_date.substring(6, 8));
		try {
			Calendar calSt = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			Calendar calEd = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			// Months are zero-based in Calendar. set changes only year, month and day, so the
			// time-of-day fields keep the values from getInstance, and the integer division below
			// drops that small remainder.
			calSt.set(st_date_year, st_date_month - 1, st_date_day);
			calEd.set(ed_date_year, ed_date_month - 1, ed_date_day);
			// Milliseconds divided by 86,400 and then by 1,000 truncate toward zero, so a
			// three-day gap of 259,200,000 ms gives 3.
			long Days = (calEd.getTime().getTime() - calSt.getTime().getTime()) / (24 * 60 * 60) / 1000;
			as_rtrn_value = Long.toString(Days);
			return as_rtrn_value;
		} catch (Exception e) {
			System.out.println("ejb:getDataGap(Error)" + e.toString());
			return null;
		}
	}

	/**
	 * 두 날짜(yyyyMMdd) 사이의 차이를 밀리초로 돌려준다
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static long getMillisBetween(String startDate, String endDate) {
		// Null or empty input returns 0. Malformed strings throw before the try is reached.
		long result = 0L;
		
		if ( startDate == null) return result;
		if ( endDate == null) return result;
		if (startDate.length() == 0 || endDate.length() == 0)
			return result;
		
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));
		
		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		
		try {
			Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			
			calStart.set(startYear, startMonth - 1, startDay);
			calEnd.set(endYear, endMonth - 1, endDay);
			
			long timeStart = calStart.getTime().getTime();
			long timeEnd = calEnd.getTime().getTime();
			
			result = timeEnd - timeStart;
		} catch (Exception e) {
			System.out.println("gapSecond(Error)" + e.toString());
		}
		
		return result;
	}

	/**
	 * 날짜를 +, -의 경우를 통하여 이동한다
	 * 
	 * @param aDate
	 * @param aGape
	 * @return
	 */
	public String shiftDate(String aDate, long aGape) {
		// The cast truncates aGape to int. A zero gap only reformats the input date. Month lengths
		// come from the inline table, with the Gregorian leap rule for February.
		boolean chk = true;
		int convAGape = (int) aGape;
		int year = 0;
		int month = 0;
		int day = 0;
		year = Integer.valueOf(aDate.substring(0, 4)).intValue();
		month = Integer.valueOf(aDate.substring(4, 6)).intValue();
		day = Integer.valueOf(aDate.substring(6, 8)).intValue();

		int leftDays = 0;
		int lastDays = 0;

		if (convAGape > 0) {
			while(chk) {
				if (month == 1) {
					lastDays = 31;
				} else if (month == 2) {			
					if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
						lastDays = 29;
					} else {
						lastDays = 28;
					}
				} else if (month == 3) {
					lastDays = 31;
				} else if (month == 4) {
					lastDays = 30;
				} else if (month == 5) {
					lastDays = 31;
				} else if (month == 6) {
					lastDays = 30;
				} else if (month == 7) {
					lastDays = 31;
				} else if (month == 8) {
					lastDays = 31;
				} else if (month == 9) {
					lastDays = 30;
				} else if (month == 10) {
					lastDays = 31;
				} else if (month == 11) {
					lastDays = 30;
				} else if (month == 12) {
					lastDays = 31;
				}
				// leftDays is the number of days left in the current month. From day 30 of a
				// 31-day month with gap 5: leftDays=1, so the gap becomes 3 at day 1 of the next
				// month; the next pass lands on day 4.
				leftDays = lastDays-day;
				if (leftDays == convAGape) {
					chk = false;
					day = lastDays;
				} else if (leftDays < convAGape) {
					// Uses up the days to the month end plus one more for the step onto day 1 of
					// the next month.
					convAGape = convAGape-leftDays-1;
					day = 1;
					month ++;
					if (month > 12) {
						year ++;
						month = 1;
					}
				} else if (leftDays > convAGape) {
					chk = false;
					day = day+convAGape;
				}
			}
		} else if (convAGape < 0) {
			while(chk) {
				// 이전 달은 그 달로 넘어갈 때만 반영한다
				int prevMonth = month - 1;
				int prevYear = year;
				if (prevMonth <1) {
					prevMonth = 12;
					prevYear --;
				}
				if (prevMonth == 1) {
					lastDays = 31;
				} else if (prevMonth == 2) {			
					if ((prevYear % 4 == 0 && prevYear % 100 != 0) || (prevYear % 400 == 0)) {
						lastDays = 29;
					} else {
						lastDays = 28;
					}
				} else if (prevMonth == 3) {
					lastDays = 31;
				} else if (prevMonth == 4) {
					lastDays = 30;
				} else if (prevMonth == 5) {
					lastDays = 31;
				} else if (prevMonth == 6) {
					lastDays = 30;
				} else if (prevMonth == 7) {
					lastDays = 31;
				} else if (prevMonth == 8) {
					lastDays = 31;
				} else if (prevMonth == 9) {
					lastDays = 30;
				} else if (prevMonth == 10) {
					lastDays = 31;
				} else if (prevMonth == 11) {
					lastDays = 30;
				} else if (prevMonth == 12) {
					lastDays = 31;
				}
				
				
				// leftDays is the offset from day 1 after applying the gap. From day 3 with gap
				// -5: leftDays=-3, so the code moves to the last day (say 31) with gap -2; the
				// next pass gives 28>0, so the day becomes 29.
				leftDays = day-1+convAGape;
				if (leftDays == 0) {
					chk = false;
					day = 1;
				} else if (leftDays < 0) {
					month = prevMonth;
					year = prevYear;
					// Uses up the days back to day 1 plus the step onto the previous month's last
					// day.
					convAGape = leftDays+1;
					day = lastDays;
				} else if (leftDays > 0) {
					chk = false;
					day = day+convAGape;
				}
			}
		}
		// Month and day are zero-padded to two digits; the year is written as is.
		String str_year = Integer.toString(year);
		String str_month = null;
		String str_day = null;
		if (month <10) {
			str_month = "0"+Integer.toString(month);
		} else {
			str_month = Integer.toString(month);
		}
		if (day <10) {
			str_day = "0"+Integer.toString(day);
		} else {
			str_day = Integer.toString(day);
		}
		return str_year+str_month+str_day;
	}

	/**
	 * 날짜에 일(Day)을 더해준다
	 * @param date
	 * @param gape
	 * @return
	 */
	public String plusDays(String date, String gape) {
		// gape is parsed as a decimal int and added to the day. Whole month lengths are then
		// subtracted while the day exceeds the current month, and February is recomputed only when
		// the year rolls over. Day 28 of February in a common year plus "3" gives day 31, which
		// becomes March 3.
		int dateDay[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int year = new Integer(date.substring(0, 4));
		int month = new Integer(date.substring(4, 6));
		int day = new Integer(date.substring(6, 8));
		if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			dateDay[1] = 29;
		} else {
			dateDay[1] = 28;
		}
		int plusDay = new Integer(gape).intValue();
		day = day + plusDay;
		while(day > dateDay[month-1]) {
			day -= dateDay[month-1];
			if(++month > 12) {
				month = 1;
				year ++;
				if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					dateDay[1] = 29;
				} else {
					dateDay[1] = 28;
				}
			}
		}
		String sYear = new Integer(year).toString();
		String sMonth = new Integer(month).toString();
		String sDay = new Integer(day).toString();
		if(sMonth.length() == 1) sMonth = "0"+sMonth;
		if(sDay.length() == 1) sDay = "0"+sDay;
		return sYear + sMonth + sDay;
	}

	/**
	 * 날짜에서 일(Day)을 뺀다
	 * @param date
	 * @param gape
	 * @return
	 */
	public String minusDays(String date, String gape) {
		// Each pass steps to the last day of the previous month and subtracts the days it crossed.
		// Day 3 minus "5" leaves 2 to take from the last day (say 30) and gives 28.
		int dateDay[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int year = new Integer(date.substring(0, 4));
		int month = new Integer(date.substring(4, 6));
		int day = new Integer(date.substring(6, 8));
		if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			dateDay[1] = 29;
		} else {
			dateDay[1] = 28;
		}
		int minusDay = new Integer(gape).intValue();
		// The >= makes a remainder equal to the day land on the previous month's last day; day 3
		// minus "3" gives that last day, not day 0.
		while(minusDay >= day) {
			minusDay -= day;
			if(--month < 1) {
				month = 12;
				year --;
				if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
					dateDay[1] = 29;
				} else {
					dateDay[1] = 28;
				}
			}
			day = dateDay[month-1];
		}
		day = day - minusDay;
		String sYear = new Integer(year).toString();
		String sMonth = new Integer(month).toString();
		String sDay = new Integer(day).toString();
		if(sMonth.length() == 1) sMonth = "0"+sMonth;
		if(sDay.length() == 1) sDay = "0"+sDay;
		return sYear + sMonth + sDay;
	}

	/**
	 * 해당 월의 마지막 날을 추출한다
	 * 예)20100211 -> 28
	 * @param ayear_month
	 * @return
	 */
	public String getLastDayOfMonth(String ayear_month) {
		int year = Integer.parseInt(ayear_month.substring(0,4));
		int month = Integer.parseInt(ayear_month.substring(4,6));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		// The 1-based month used as Calendar's 0-based index points to day 1 of the following
		// month; month 12 rolls into January of the next year. Only the first six characters are
		// read.
		cal.set(year, month, 1);
		// Subtracting 86,400,000 ms steps back to the last day of the requested month.
		cal.setTime(new Date(cal.getTime().getTime()-(24*60*60*1000)));
		return String.valueOf(cal.get(Calendar.DATE));
	}

	/**
	 * 해당 월의 마지막 날(연, 월)을 추출한다.
	 * 예)20100211 -> 20100228
	 * @param ayear_month
	 * @return
	 */
	public String getLastDateOfMonth(String ayear_month) {
		int year = Integer.parseInt(ayear_month.substring(0,4));
		int month = Integer.parseInt(ayear_month.substring(4,6));
		String str_month = "";
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		cal.set(year, month, 1);
		cal.setTime(new Date(cal.getTime().getTime()-(24*60*60*1000)));
		if (month <10) {
			str_month = "0"+String.valueOf(month);
		} else {
			str_month = String.valueOf(month);
		}
		// The day is not padded, but every last day is at least 28 and so always has two digits.
		return String.valueOf(String.valueOf(year))+str_month+String.valueOf(cal.get(Calendar.DATE));
	}

	/**
	 * 구분자로 나눈 N번째 토큰을 추출한다
	 * @param datastr
	 * @param sToken
	 * @param N
	 * @return
	 */
	public String getNthToken(String datastr, String sToken, int N) {
		// N counts from 1, and 0 behaves like 1. With "a,b,c" and ",", N=2 gives "b". When N
		// exceeds the token count, the last token "c" is returned. A negative N or an empty input
		// or separator returns datastr unchanged.
		String ret = null; ret = datastr;
		if(datastr.length()<1) return datastr;
		if(sToken.length()<1) return datastr;
		if(N<0) return datastr;

		while(ret.length()>0 && ret.indexOf(sToken)>=0) {
			if(N <= 1) {
				ret = ret.substring(0, ret.indexOf(sToken));
				break;
			}
			ret = ret.substring(ret.indexOf(sToken)+sToken.length(), ret.length());
			N--;
		}
		return ret;
	}
}
