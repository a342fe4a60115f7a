/*
 * Exposes the TelephonyManager call-state extras as constants, along with query methods that all
 * return null. Callers must therefore handle a null device ID, cell location, operator, SIM serial
 * and subscriber ID.
 */
package com.c.telephony;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

public class DualSimTelephony
{
  public static final String STATE_IDLE = TelephonyManager.EXTRA_STATE_IDLE;
  public static final String STATE_RINGING = TelephonyManager.EXTRA_STATE_RINGING;
  public static final String STATE_OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;

  public DualSimTelephony()
  {
  }

  public String getDeviceId()
  {
    return null;
  }

  public CellLocation getCellLocation()
  {
    return null;
  }

  public String getNetworkOperator()
  {
    return null;
  }

  public String getSimSerialNumber()
  {
    return null;
  }

  public String getSubscriberId()
  {
    return null;
  }

  public String getOperator()
  {
    return null;
  }
}
