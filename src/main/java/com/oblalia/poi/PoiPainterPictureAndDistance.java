package com.oblalia.poi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dradatra.engine.Poi;
import com.dradatra.engine.PoiPainter;

import java.text.NumberFormat;

/**
 * 
 * Dessin du POI sous forme d'une image et de sa distance
 *
 *
 */
public class PoiPainterPictureAndDistance implements PoiPainter {

	//Distance à partir de laquelle on est lloin du POI, près avant
	int nearDistance;
	
	/**
	 * The distance is in metres and is compared with the POI distance converted from kilometres.
	 */
	public PoiPainterPictureAndDistance(int distance)
	{
		this.nearDistance = distance;
	}
	
	/* (non-Javadoc)
	 * @see com.dradatra.engine.PoiPainter#draw(com.dradatra.engine.Poi, android.graphics.Canvas)
	 */
	public RectF draw(Poi item, Canvas canvas) {
	
		//On positionne l'objet sur le canvas, on le mets l'origine du pin au niveau de la pointe
		// drawBitmap positionne le point haut gauche donc on doit translater le de la moitié de sa hauteur et
		//la moitié de sa largeur
		Paint mPaint = new Paint();
		canvas.drawBitmap(item.getIcon(), -item.getIcon().getWidth()/2, -item.getIcon().getHeight()/2, mPaint);
		
		//On définit la taille du cadre de la distance, sous l'image
		float heigthRect = item.getIcon().getWidth()*0.3f; //La hauteur du cadre
		float widthRect = item.getIcon().getWidth(); //La largeur du cadre
		float espaceImageAndDistance = 2;
		
		// The touch area spans the icon, the 2 px gap and the distance box, in coordinates before
		// the translate below. Integer halves round down, e.g. a 45 px icon gives 22.
		RectF touchableRect = new RectF(-item.getIcon().getWidth()/2, -item.getIcon().getHeight()/2 ,item.getIcon().getWidth()/2, item.getIcon().getHeight()/2+espaceImageAndDistance+heigthRect);
		//On se positionne sous l'image
		canvas.translate(0, item.getIcon().getHeight()/2+espaceImageAndDistance);
		
		//On crée l'objet Paint qui dessinera le fond du cadre
		Paint painTransparent = new Paint();
		painTransparent.setColor(Color.rgb(100, 100, 100));
		painTransparent.setStyle(Paint.Style.FILL);
		//On rend le fond très transparent
		painTransparent.setAlpha(50);
		//On dessine le rectangle centré horizontalement
		canvas.drawRect(new RectF(-(widthRect/2), 0, (widthRect/2), 1*heigthRect), painTransparent);
		
		// getDistance is in kilometres, e.g. 0.35 becomes 350; the cast truncates.
		int distanceM = (int)(item.getDistance()*1000);
		//On crée l'objet Paint pouir dessiner le text de la distance
		Paint texteDistance = new Paint();
		if(distanceM > nearDistance)
			texteDistance.setColor(Color.RED);
		else
			texteDistance.setColor(Color.GREEN);
		texteDistance.setAntiAlias(true);
		texteDistance.setTextSize(20);
		texteDistance.setTextAlign(Paint.Align.CENTER);
		//Hauteur du texte
		float texteHeight = texteDistance.getTextSize();
		//On ecrit le texte au milieu de l'espace verticalement
		String textDistance;
		
		// Under 1 km shows metres. From 10 km, whole kilometres are truncated, e.g. 12.7 gives 12
		// km. Otherwise up to two decimals show in the default locale, e.g. 3.456 gives 3.46 km.
		if(item.getDistance()<1)
			textDistance = distanceM+" "+"m";
		else if(item.getDistance()>=10)
			textDistance = (int)item.getDistance()+" "+"km";
		else
		{
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			textDistance = nf.format(item.getDistance())+" "+"km";
		}
		
		canvas.drawText(textDistance, 0, heigthRect/2+texteHeight/2, texteDistance);

		
		return touchableRect;
	}

}
