/*
 * Provides three date helpers that all use the yyyy-MM-dd format: the gap between two dates in
 * years, months and days; whole years from a month count; and adding or subtracting a year, month
 * or day amount. A ParseException is turned into a BusinessException. Each method builds and
 * returns its own result map.
 */
package com.almevel.product.rfEngine.PublicComponent.BaseSystem;

import com.almevel.common.exception.BusinessException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 日期计算构件
 */
public class DateComponent extends LogBaseComponent {
	private static final Logger LOGGER = LoggerFactory.getLogger(DateComponent.class);
	
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * 计算俩个日期之间的时间差
	 * @param map
	 * @return 
	 */
	public Map<String,Integer> dateInterval(Map<String,Object> map){
		String begin = "";
		String end = "";
		int years1 = 0;
		int years2 = 0;
		int months1 = 0;
		int months2 = 0;
		int months = 0;
		int years = 0;
		int days = 0;
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		Map<String,Integer> retmap = new HashMap<String,Integer>(); 
		try {
			begin = String.valueOf(map.get("startdate"));
			end = String.valueOf(map.get("enddate"));
			// A missing enddate becomes "null" through String.valueOf and is replaced by today. A
			// missing startdate is not replaced, so it fails to parse.
			if("null".equals(end) || StringUtils.isEmpty(end)){
				end = sdf.format(new Date());
			}
			
			//计算天数
			long time1 = sdf.parse(end).getTime();
			long time2 = sdf.parse(begin).getTime();
			long days1 = time1-time2;
			// Integer division truncates the millisecond gap to whole days: 2024-01-01 to
			// 2024-03-01 gives 60. The result is negative when begin is later than end.
			days = (int) (days1 / (1000 * 60 * 60 * 24));//天数
			
			//计算年
			years1 = Integer.parseInt(begin.split("-")[0]);
			years2 = Integer.parseInt(end.split("-")[0]);
		
			
			//计算月
			months1 = Integer.parseInt(begin.split("-")[1]);
			months2 = Integer.parseInt(end.split("-")[1]);
			// months ignores the day of month, so 2023-01-31 to 2023-02-01 counts as 1. years
			// drops one when end's month and day fall before begin's: 2020-05-10 to 2023-05-09
			// gives years 2 and months 36.
			months = (years2-years1)*12+(months2-months1);
			if(months1 > months2 || (months1 == months2
					&& Integer.parseInt(begin.split("\\D")[2]) > Integer.parseInt(end.split("\\D")[2]))){
				years = (years2 - years1-1);
			}else{
				years = years2 - years1;
			}
			
			retmap.put("years", years);
			retmap.put("months", months);
			retmap.put("days", days);
		} catch (ParseException e) {
			throw new BusinessException("日期计算错误，请检查输入格式",e);
		}		
		return retmap;
	}
	
	/**
	 * 月单位转化为年
	 * @param map
	 * @return
	 */
	public Map<String,String> monthsToYears(Map<String,Object> map){
		String months = String.valueOf(map.get("months"));
		// Integer division truncates toward zero: "30" gives 2 and "-13" gives -1. Non-numeric
		// input throws NumberFormatException unwrapped.
		String years = String.valueOf(Integer.parseInt(months)/12);
		Map<String,String> retmap = new HashMap<String,String>();
		retmap.put("years", years);
		return retmap;
	}
	
	
	/**
	 * 计算日期
	 * @param map
	 * @return
	 */
	public static Map<String,String> calculateDate(Map<String,Object> map){
		Map<String,String> retmap = new HashMap<String,String>();
		try {
			String state = String.valueOf(map.get("state"));
			String condition = String.valueOf(map.get("condition"));
			// A bad num throws NumberFormatException, which the ParseException handler below does
			// not catch.
			int num = Integer.parseInt(String.valueOf(map.get("num")));
			Calendar c = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			//计算日期，默认当前日期，可传日期
			String date=String.valueOf(map.get("date"));
			// An empty or missing date means today.
			if("".equals(date) || "null".equals(date)){
				date = format.format(new Date());
			}
			c.setTime(format.parse(date));
			// An unknown state or condition leaves the date unchanged, so the input date is
			// returned reformatted. Calendar clamps month arithmetic, so 2024-01-31 plus one month
			// gives 2024-02-29.
			if("add".equals(state)){
				if("year".equals(condition)){
					c.add(Calendar.YEAR, num);
				}else if("month".equals(condition)){
					c.add(Calendar.MONTH, num);
				}else if("day".equals(condition)){
					c.add(Calendar.DATE, num);
				}
			}else if("minus".equals(state)){
				if("year".equals(condition)){
					c.add(Calendar.YEAR, 0 - num);
				}else if("month".equals(condition)){
					c.add(Calendar.MONTH, 0 - num);
				}else if("day".equals(condition)){
					c.add(Calendar.DATE, 0 - num);
				}
			}
			Date tempdate=c.getTime();
			retmap.put("resulttime",format.format(tempdate));	
		} catch (ParseException e) {
			throw new BusinessException("日期计算错误，请检查配置！",e);
		}
		return retmap;
	}

}
