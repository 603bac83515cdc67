package com.netease.pris.mall.view.adapter;

import com.netease.note.core.AccountStatus;

/**
 * Maps each AccountStatus ordinal to a case number 1 to 3.
 */
class StatusSwitchMap
{
	// maps each bind status ordinal to its switch case
	static final int[] $SwitchMap$com$netease$social$share$bind$AccountStatus = new int[AccountStatus
			.values().length];

	static
	{
		// A constant missing at run time raises NoSuchFieldError; it is caught, so that slot stays
		// 0.
		try
		{
			$SwitchMap$com$netease$social$share$bind$AccountStatus[AccountStatus.STATUS_UNBOUND
					.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$netease$social$share$bind$AccountStatus[AccountStatus.STATUS_BOUND
					.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$netease$social$share$bind$AccountStatus[AccountStatus.STATUS_EXPIRED
					.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}

}
