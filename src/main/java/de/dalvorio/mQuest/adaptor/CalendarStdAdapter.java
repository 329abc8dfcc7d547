/*
 * Wraps a java.util.Calendar created with the English locale; setTime loads a Date and get passes
 * the field constant straight through to that calendar.
 */
package de.dalvorio.mQuest.adaptor;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *calendar adapter for j2se
 */
public class CalendarStdAdapter implements ICalendarAdaptor
{
  /**
   * the calendar
   */
  private Calendar cal;

  /**
   * Constructor
   */
  public CalendarStdAdapter()
  {
    this.cal = Calendar.getInstance(Locale.ENGLISH);
  }

  /**
   * {@inheritDoc}
   */
  public int get(int field)
  {
    return this.cal.get(field);
  }

  /**{@inheritDoc}*/
  public void setTime(Date date)
  {
    cal.setTime(date);
    
  }

}
