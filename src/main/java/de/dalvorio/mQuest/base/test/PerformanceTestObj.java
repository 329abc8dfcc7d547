/*
 * Collects named wall-clock timing statistics for performance tests. getInstance keeps one object
 * per check name in the static performanceTable, so callers anywhere share the same counters by
 * name. Each start pushes a millisecond stamp and each stop pops the most recent one and records
 * the elapsed time, which updates count, min, max, the running sum and the list of all values.
 * printAllResultAndReset writes every registered check as a semicolon-separated row, sorted by
 * name, and can clear them afterwards.
 */
package de.dalvorio.mQuest.base.test;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Hilfsklasse fuer Performancetest
 * 
 */
public class PerformanceTestObj 
{       
    private static final boolean PRINT_CSV_ROW = true;     
    
    private static final boolean COMPLETE_ROW = false;    
    /**
     * While this stays true, allValues holds one entry per counted measurement, which
     * getStandardDeviation and the min/max recalculation after removeLastMeasurement depend on.
     */
    private static final boolean KEEP_ALL_VALUES = true;
    
	/**
	 * Maps each check name to its single PerformanceTestObj.
	 */
	public static Hashtable performanceTable = new Hashtable();
	private FileOutputStream fout;
	private BufferedWriter writer;
	IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("PerformanceTestObj");
	
	boolean running = false;
	/**
	 * These start values let the first measurement replace both bounds, and clear() and an empty
	 * recalculation restore them.
	 */
	long min = Long.MAX_VALUE;
	long max = Long.MIN_VALUE;
	long count = 0;
	long cumulated = 0;
	String nameOfCheck = "";
	/**
	 * stamps holds start times still waiting for their stop, and allValues holds the finished
	 * durations.
	 */
	private Vector stamps = new Vector();
	private Vector allValues = new Vector();
	
	private PerformanceTestObj(String nameOfCheck)
	{
		this.nameOfCheck = nameOfCheck;
	}
	
	/**
	 * The object is created on the first request for a name; later calls with the same name return
	 * that same object and its accumulated values.
	 */
	public static PerformanceTestObj getInstance(String nameOfCheck)
	{
		if(!performanceTable.containsKey(nameOfCheck))
		{
			performanceTable.put(nameOfCheck, new PerformanceTestObj(nameOfCheck));
		}
		return (PerformanceTestObj)performanceTable.get(nameOfCheck);
	}
	
	/**
	 * Records one finished duration in milliseconds and widens min and max when it falls outside
	 * them.
	 */
	private synchronized void setValue(long timeDiff)
	{
		count++;
		if(min > timeDiff)
			min = timeDiff;
		if(max < timeDiff)
			max = timeDiff;
		

		if (KEEP_ALL_VALUES) 
		{
			allValues.addElement(new Long(timeDiff));
		}
		
		cumulated += timeDiff;			
				
	}
	
	public long getMin()
	{
		return min;
	}
	
	public long getMax()
	{
		return max;
	}	
	/**
	 * Population standard deviation around the truncated integer average. Example: values 1 and 2
	 * give an average of 1, squared deviations 0 and 1, sum 1, 1/2 = 0.5, result about 0.707. With
	 * count 0, getAvagrage throws ArithmeticException.
	 */
	public double getStandardDeviation()
	{
	    
	    
	    double sum         = 0d;	    
	   
	    long average = getAvagrage();		

	    for (int i = 0; i < allValues.size(); i++)
	    {
	        sum         += (Math.pow(((Long)allValues.elementAt(i)) - average, 2));
	    }
	    return Math.sqrt( (sum / count) );

	}
	
	/**
	 * Returns the start stamps that have not been stopped yet, not the finished durations.
	 */
	public Vector getAllMesureMents()
	{
		return stamps;
	}
	
	/**
	 * Integer division, so the fraction is dropped: 10 ms over 4 runs gives 2. Throws
	 * ArithmeticException when count is 0.
	 */
	public long getAvagrage()
	{
		return cumulated / count;
	}
	
	public long getCumulated()
	{
		return cumulated;
	}	
	
	
	public Vector getAllValues()
	{
	    return allValues;
	}
	
	public synchronized void start()
	{
		long stamp = System.currentTimeMillis();
		
		stamps.addElement(new Long(stamp));
		running = true;
	}
	
	/**
	 * Pops the most recent start stamp, so nested start/stop pairs on one object match
	 * last-in-first-out. Calling stop without a pending start makes lastElement throw
	 * NoSuchElementException.
	 */
	public synchronized void stop()
	{
		Long l = (Long)stamps.lastElement();
		long stamp = l.longValue();
		stamps.removeElement(l);
		setValue(System.currentTimeMillis() - stamp);
	}
	
	/**
	 * Takes the newest duration back out of count, the sum and the list, then rescans the
	 * remaining values for min and max. When the list becomes empty, min and max return to their
	 * initial extremes.
	 */
	public synchronized void removeLastMeasurement()
	{
	    
	    long lastValue = ((Long) allValues.lastElement()).longValue();
	    cumulated -= (lastValue);
	    count--;
	    
	    allValues.removeElementAt(allValues.size() - 1);
	    recalculatePerfomance();

	}
	
	private void recalculatePerfomance()
	{
	    calculateMinValue();
	    calculateMaxValue();
	}

	private void calculateMinValue()
	{
	    long minValue = Long.MAX_VALUE;
	    for (int i=0; i<allValues.size(); i++) 
	    {
	        if (((Long) allValues.elementAt(i)).longValue() < minValue)
	            minValue = ((Long) allValues.elementAt(i)).longValue();
                
	    }
	    this.min = minValue;
	}
	
	private void calculateMaxValue()
	{
	    long maxValue = Long.MIN_VALUE;
	    for (int i=0; i<allValues.size(); i++) 
	    {
	        if (((Long) allValues.elementAt(i)).longValue() > maxValue)
	            maxValue = ((Long) allValues.elementAt(i)).longValue();
	    }
	    this.max = maxValue;
	}
	
	
	/**
	 * Resets every statistic and pending stamp, so the object can be reused under the same name.
	 * The entry stays registered in performanceTable.
	 */
	public void clear()
	{
		min = Long.MAX_VALUE; 							
		max = Long.MIN_VALUE; 
		count = 0;
		stamps.removeAllElements();
		allValues.removeAllElements();
		cumulated = 0;
		if (fout != null) 
		{
			try 
			{
				fout.flush();
				fout.close();
				fout = null;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		fout = null;
		
	}
	
	/**
	 * Row layout is name;count;min;max;cumulated;average. The average is written as 0 unless both
	 * count and cumulated are positive, so a check with no measurements prints 0 rather than
	 * dividing by zero.
	 */
	public String toString()
	{
		return nameOfCheck + ";" + count + ";" + min + ";" + max + ";" + cumulated + ";"
				+ ((count > 0 && cumulated > 0) ? (cumulated / count) : 0);		
	}

	
	public static  String printAllResultAndReset(boolean reset)
	{	
		StringBuffer report 	= new StringBuffer();
		report.append("Method;Count;Min;Max;Kummulier;Average;Row..").append("\n");	
		
		// Copies the keys into an array so they can be sorted before the rows are written.
		Enumeration keys = performanceTable.keys();	
		String[] keyArray = new String[performanceTable.size()];
		
		for (int i = 0; i < keyArray.length; i++) {
			keyArray[i]	= (String) keys.nextElement();			
		}
		
		keyArray = StringUtil.sortStrings(keyArray, true, true);
		
		for (int i = 0; i < keyArray.length; i++) {			
			PerformanceTestObj performanceObj = (PerformanceTestObj) performanceTable.get(keyArray[i]);

			// The row is appended before clear() runs, so a reset report still shows the values
			// collected up to now.
			report.append(performanceObj);	
			if (reset)
				performanceObj.clear();
			report.append("\n");
		}
		
		return report.toString();
	}
	
	public long getCount() {
		return count;
	}
}
