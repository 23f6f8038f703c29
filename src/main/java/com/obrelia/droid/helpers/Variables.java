package com.obrelia.droid.helpers;

import com.obrelia.droid.R;

public class Variables {
	/**
	 * One colour per menu group, indexed by group position, so it needs at least as many entries
	 * as the server's menu has groups.
	 */
	public static int[] catColors = { R.color.cat_pocetna, R.color.cat_makedonija,
			R.color.cat_svet, R.color.cat_ekonomija, R.color.cat_sport, R.color.cat_kultura,
			R.color.cat_zabava, R.color.cat_forum, R.color.cat_tehnologija };
}
