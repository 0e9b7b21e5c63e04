/*
 * Menu screen for energy-saving services: it shows one layout, sets the header title and wires
 * four buttons so that each one opens its own screen through menuButton.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.highsoft.gzmobile.common.Util;

/**
 * 节能服务菜单：节能知识、节能服务申请、节能计算器和电价模拟计算。
 */
public class EnergyServiceManageActivity extends HeaderFooterActivity {
	protected String activityNameString = "节能服务";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_service_mag);
		setActivityHeaderTitle(activityNameString);

		// Each call pairs a button id in energy_service_mag with the activity it starts, so a new
		// menu entry needs one more line here.
		menuButton(R.id.knowladge, PowerNetNewsActivity.class);
		menuButton(R.id.energy_apply, EnergyServiceActivity.class);
		menuButton(R.id.energy_cal, CalculatorActivity.class);
		menuButton(R.id.jie_neng, OutLadderCalActivity.class);
	}

	/**
	 * Looks up the button, resizes it with Util.convertHeightToFitSize and starts target on each
	 * tap; the id must name a Button, or the cast fails.
	 */
	private void menuButton(int id, final Class<?> target) {
		Button button = (Button) findViewById(id);
		Util.convertHeightToFitSize(this, button, 3, 54, 144, 144);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EnergyServiceManageActivity.this, target));
			}
		});
	}
}
