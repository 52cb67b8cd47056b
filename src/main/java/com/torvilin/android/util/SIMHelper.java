/*
 * Reads each SIM slot's device id, subscriber id, network operator code and ready state into
 * cached fields, and sends SMS text messages. The constructor stores the context and dual-SIM
 * flag, then calls getInfo, which fills every field. The getters only return these cached values,
 * so calling getInfo again refreshes them. Each value is first read from the default
 * TelephonyManager; when dual-SIM checking is on, it is then overwritten with slot 0 and slot 1
 * results of slot-indexed methods called by name through invokeMethodBySlot.
 */
package com.torvilin.android.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class SIMHelper
{
	
	private Context		mContext			= null;
	/**
	 * When false, getInfo reads only the default TelephonyManager values and leaves every SIM2
	 * field null or false.
	 */
	private boolean		mCheckDualSIM		= false;
	private String		mIMEISIM1			= null;
	private String		mIMEISIM2			= null;

	private String		mSubscriberSIM1		= null;
	private String		mSubscriberSIM2		= null;

	private String		mNetworkIdSIM1		= null;
	private String		mNetworkIdSIM2		= null;

	private boolean		mIsReadySIM1		= false;
	private boolean		mIsReadySIM2		= false;

	public SIMHelper(Context context, boolean dualSIM)
	{
		mCheckDualSIM = dualSIM;
		mContext = context;
		getInfo();
	}

	public String getImeiSIM1()
	{
		return mIMEISIM1;
	}

	public String getImeiSIM2()
	{
		return mIMEISIM2;
	}

	public String getSubscriberSIM1()
	{
		return mSubscriberSIM1;
	}

	public String getSubscriberSIM2()
	{
		return mSubscriberSIM2;
	}

	public String getNetworkIdSIM1()
	{
		return mNetworkIdSIM1;
	}

	public String getNetworkIdSIM2()
	{
		return mNetworkIdSIM2;
	}

	public boolean isSIM1Ready()
	{
		return mIsReadySIM1;
	}

	public boolean isSIM2Ready()
	{
		return mIsReadySIM2;
	}

	public boolean isDualSIM()
	{
		// True only after getInfo ran with dual-SIM checking on and a device id came back for slot
		// 1.
		return mIMEISIM2 != null;
	}

	/**
	 * A null context leaves all fields untouched. Any exception in the outer try is printed and
	 * stops the remaining values from being filled, so they keep their earlier contents.
	 */
	public boolean getInfo()
	{
		if (mContext != null)
		{
			try
			{
				TelephonyManager mPhoneManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);

				mIMEISIM1 = mPhoneManager.getDeviceId();
				mIMEISIM2 = null;
				if (mCheckDualSIM)
				{
					try
					{
						// Slot 0 replaces the value just read from the default manager, so with
						// dual-SIM checking on, SIM1 is null whenever the reflected call yields
						// nothing; subscriber id, operator and state below follow the same
						// pattern.
						mIMEISIM1 = getIdBySlot(mContext,
								"getDeviceIdGemini", 0);
						mIMEISIM2 = getIdBySlot(mContext,
								"getDeviceIdGemini", 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();

						try
						{
							mIMEISIM1 = getIdBySlot(mContext, "getDeviceId", 0);
							mIMEISIM2 = getIdBySlot(mContext, "getDeviceId", 1);
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}

				mSubscriberSIM1 = mPhoneManager.getSubscriberId();
				mSubscriberSIM2 = null;
				if (mCheckDualSIM)
				{
					try
					{
						mSubscriberSIM1 = getIdBySlot(mContext,
								"getSubscriberIdGemini", 0);
						mSubscriberSIM2 = getIdBySlot(mContext,
								"getSubscriberIdGemini", 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							mSubscriberSIM1 = getIdBySlot(mContext,
									"getSubscriberId", 0);
							mSubscriberSIM2 = getIdBySlot(mContext,
									"getSubscriberId", 1);
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}

				mNetworkIdSIM1 = mPhoneManager.getNetworkOperator();
				mNetworkIdSIM2 = null;
				if (mCheckDualSIM)
				{
					try
					{
						mNetworkIdSIM1 = getIdBySlot(mContext,
								"getNetworkOperatorGemini", 0);
						mNetworkIdSIM2 = getIdBySlot(mContext,
								"getNetworkOperatorGemini", 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							mNetworkIdSIM1 = getIdBySlot(mContext,
									"getNetworkOperator", 0);
							mNetworkIdSIM2 = getIdBySlot(mContext,
									"getNetworkOperator", 1);
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}

				// Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
				mIsReadySIM1 = mPhoneManager.getSimState() == TelephonyManager.SIM_STATE_READY;
				mIsReadySIM2 = false;
				if (mCheckDualSIM)
				{
					try
					{
						mIsReadySIM1 = getStateBySlot(mContext,
								"getSimStateGemini", 0);
						mIsReadySIM2 = getStateBySlot(mContext,
								"getSimStateGemini", 1);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							mIsReadySIM1 = getStateBySlot(mContext,
									"getSimState", 0);
							mIsReadySIM2 = getStateBySlot(mContext,
									"getSimState", 1);
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean sendMessage(String number, String message,
			BroadcastReceiver receiver)
	{
		return sendMessage(mContext, number, message, receiver);
	}

	/**
	 * Returns true once SmsManager accepts the message without throwing, which says nothing about
	 * delivery; a null context or an empty number or message returns false without sending.
	 */
	public static boolean sendMessage(Context context, String number,
			String message, BroadcastReceiver receiver)
	{
		boolean result = false;
		if ((context != null) && !Util.isNullOrEmpty(number)
				&& !Util.isNullOrEmpty(message))
		{
			PendingIntent pi = null;
			try
			{
				// The receiver is registered for the same fixed action as the broadcast
				// PendingIntent passed as the sent intent, so the sent-status broadcast reaches
				// it; without a receiver no sent notification is requested.
				if (receiver != null)
				{
					String SENT = "SMS_SENT_FOOTBALL";
					pi = PendingIntent.getBroadcast(context, 0, new Intent(
							SENT), 0);
					IntentFilter filter = new IntentFilter(SENT);
					context.registerReceiver(receiver, filter);
				}
				SmsManager sm = SmsManager.getDefault();
				sm.sendTextMessage(number, null, message, pi, null);
				result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Gives the reflected result's string form, or null when the call fails or returns null.
	 */
	private static String getIdBySlot(Context context,
			String predictedMethodName, int slotID)
	{
		String imei = null;
		try
		{

			Object ob_phone = invokeMethodBySlot(context,
					predictedMethodName, slotID);

			if (ob_phone != null)
			{
				imei = ob_phone.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return imei;

	}

	/**
	 * A missing method, null result or non-numeric text all give false.
	 */
	private static boolean getStateBySlot(Context context, String predictedMethodName, int slotID)
	{
		boolean isReady = false;

		try
		{

			Object ob_phone = invokeMethodBySlot(context, predictedMethodName,
					slotID);

			if (ob_phone != null)
			{
				int simState = Integer.parseInt(ob_phone.toString());
				if (simState == TelephonyManager.SIM_STATE_READY)
				{
					isReady = true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isReady;

	}

	/**
	 * Finds a public method taking one int on the telephony service's runtime class and calls it
	 * with the slot index boxed as an Integer; any failure is printed and yields null. The context
	 * must be non-null, because getSystemService runs outside the try.
	 */
	private static Object invokeMethodBySlot(Context context,
			String predictedMethodName, int slotID)
	{
		Object result = null;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			Class<?> telephonyClass;

			// Uses the concrete implementation class, so methods that exist only on a device's
			// TelephonyManager subclass are found.
			telephonyClass = Class.forName(telephony.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass
					.getMethod(predictedMethodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			result = getSimID.invoke(telephony, obParameter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;

	}

}
