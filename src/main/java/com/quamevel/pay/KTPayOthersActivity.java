/*
 * Supplies a payment activity's type code and display name by overriding two BasePayActivity
 * hooks.
 */
package com.quamevel.pay;

import base.BasePayActivity;
import crypt.StringDecoder;

public final class KTPayOthersActivity extends BasePayActivity
{

	@Override
	public int getPayType()
	{
		return 0;
	}

	@Override
	public String getDisplayName()
	{
		// The name is kept as bytes and decoded through the shared StringDecoder on every call.
		return StringDecoder.INSTANCE.decode(new byte[] { 78, 84, 22, -41, 82, -67, -69, -71, -39,
				-98 });
	}
}
