/*
 * Keeps a time instant in a GMT calendar together with the ASN.1 time type it came from or should
 * be written as, UTC_TIME by default. Text from an ASN.1 value or a string is read by parseTime
 * into the calendar, and toASN1 formats the calendar back through formatTime, always ending in Z.
 * The time type decides whether the year is two or four digits, so it must be set before parsing
 * or formatting.
 */
package com.normerio.hsjpki.pki.asn1;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChoiceOfTime {
    /**
     * GMT zone so that formatTime can emit the stored fields directly with a Z suffix.
     */
    private GregorianCalendar calendar  = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    private ASN1Type         timeType   = ASN1Type.UTC_TIME;

    public ChoiceOfTime() {
        calendar.setTime(new Date());
    }

    public ChoiceOfTime(Date time) {
        calendar.setTime(time);
    }

    public ChoiceOfTime(ASN1 datetime) throws ASN1Exception {
        try {
            // The type is recorded first because parseTime reads it to choose the year width.
            timeType = datetime.getType();
            parseTime((String) datetime.getValue());
        } catch (ParseException e) {
            throw new ASN1Exception("ChoiceOfTime 타입이 없습니다.");
        }
    }

    public ChoiceOfTime(String dateTime, ASN1Type timeType) throws ParseException {
        this.timeType = timeType;
        parseTime(dateTime);
    }

    public ASN1 toASN1() {
        ASN1 obj = null;

        try {
            obj = ASN1Type.createAsn1WithValue(timeType, formatTime());
        } catch (InstantiationException e) {
            // 생성할 수 없는 타입이면 null을 반환한다.
        }

        return obj;
    }

    public ASN1Type getTimeType() {
        return timeType;
    }

    public void setTimeType(ASN1Type type) {
        timeType = type;
    }

    public Date getDate() {
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return calendar.getTime().toString();
    }

    private void parseTime(String dateTime) throws ParseException {
        // Only milliseconds are cleared; any field the string omits keeps its prior value.
        calendar.set(Calendar.MILLISECOND, 0); // the calendar starts at the current time
        // 현재 위치와 현재 스텝을 저장한다.
        int i = 0;
        int state = 0;

        try {
            // The loop stops one character before the end, so a trailing Z alone ends parsing
            // after the seconds, e.g. 240315120000Z stops at index 12.
            while (i < dateTime.length()-1) {
                switch (state) {
                    case 0: // 년(Year)

                        if (timeType.equals(ASN1Type.UTC_TIME)) {
                        	int year = Integer.parseInt(dateTime.substring(i, i=i+2));
                            // Two-digit years up to 50 map to 20xx and larger ones to 19xx: 24
                            // gives 2024, 51 gives 1951.
                            calendar.set(Calendar.YEAR, year + (year <= 50 ? 2000 : 1900));
                        } else {
                            calendar.set(Calendar.YEAR, new Integer(dateTime.substring(i, i=i+4)).intValue());
                        }

                        break;
                    case 1: // 월(Month)
                        calendar.set(Calendar.MONTH, new Integer(dateTime.substring(i, i=i+2)).intValue() - 1);
                        break;
                    case 2: // 일(Date)
                        calendar.set(Calendar.DATE, new Integer(dateTime.substring(i, i=i+2)).intValue());
                        break;
                    case 3: // 시(Hour)
                        calendar.set(Calendar.HOUR_OF_DAY, new Integer(dateTime.substring(i, i=i+2)).intValue());
                        break;
                    case 4: // 분(Minute)
                        calendar.set(Calendar.MINUTE, new Integer(dateTime.substring(i, i=i+2)).intValue());
                        break;
                    case 5: // 초(Second)
                        calendar.set(Calendar.SECOND, new Integer(dateTime.substring(i, i=i+2)).intValue());
                        break;
                    case 6: // 시간대 오프셋(+hhmm / -hhmm)

                        // An offset is subtracted to convert to GMT: 240315120000+0900 parses
                        // 12:00 then subtracts 9 hours, giving 03:00 GMT; a minus sign adds
                        // instead.
                        if (dateTime.charAt(i) == '+') {
                            i++;
                            calendar.add(Calendar.HOUR_OF_DAY, -new Integer(dateTime.substring(i, i=i+2)).intValue());
                            calendar.add(Calendar.MINUTE, -new Integer(dateTime.substring(i, i=i+2)).intValue());
                        } else if (dateTime.charAt(i) == '-') {
                            i++;
                            calendar.add(Calendar.HOUR_OF_DAY, new Integer(dateTime.substring(i, i=i+2)));
                            calendar.add(Calendar.MINUTE, new Integer(dateTime.substring(i, i=i+2)));
                        }

                        // Jumping to the end stops the loop after the offset.
                        i = dateTime.length();

                        break;
                    case 7: // Z
                        i = dateTime.length();
                        break;
                }

                state++;
            }
        } catch (NumberFormatException e) {
            // Non-numeric digits surface as a ParseException at the current position.
            throw new ParseException("일자(date) 파싱 오류.", i);
        }
    }

    private String formatTime() {
        String dateTime = new String();

        // For UTC_TIME twoDigits keeps the last two year digits, 2024 becoming 24; otherwise the
        // full year is written.
        if (timeType.equals(ASN1Type.UTC_TIME)) dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.YEAR))); else dateTime = dateTime.concat(String.valueOf(calendar.get(Calendar.YEAR)));
        dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.MONTH) + 1));
        dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.DATE)));
        dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
        dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.MINUTE)));
        dateTime = dateTime.concat(twoDigits(calendar.get(Calendar.SECOND)));
        dateTime = dateTime.concat("Z");

        return dateTime;
    }

    /**
     * Prefixes a zero and keeps the last two characters: 5 gives 05, 12 gives 12, 2024 gives 24.
     */
    private static String twoDigits(int number) {
        String temp = new String("0");

        temp = temp.concat(String.valueOf(number));

        return temp.substring(temp.length() - 2);
    }
}
