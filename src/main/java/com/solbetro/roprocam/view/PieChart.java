/*
 * Builds an AChartEngine pie chart view from a list of category/value entities. execute turns each
 * entity into one slice of a CategorySeries and passes it, with a renderer from
 * buildCategoryRenderer, to ChartFactory, which returns the finished View.
 */
package com.solbetro.roprocam.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.solbetro.roprocam.vo.ChartEntity;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChart {

	public View execute(Context context, ArrayList<ChartEntity> data) {

		DefaultRenderer renderer = buildCategoryRenderer(new int[] {
				Color.RED, Color.BLUE });

		CategorySeries series = new CategorySeries("Vehicles Chart"); 
		
		// Slices are added in list order, and slice i is drawn with series renderer i, so the
		// first slice is red and the second blue.
		for(ChartEntity entity : data){
			series.add(entity.getCategory(), entity.getValue());
		}

		return ChartFactory.getPieChartView(context, series, renderer);

	}

	protected DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		// Adds one SimpleSeriesRenderer per color, in array order; that order fixes which slice
		// gets which color.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		renderer.setShowLabels(true);
		renderer.setShowLegend(false);
		renderer.setLabelsTextSize(22);
		renderer.setLabelsColor(Color.BLACK);

		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);

		return renderer;
	}

}
