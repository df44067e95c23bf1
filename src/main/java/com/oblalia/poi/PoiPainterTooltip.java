package com.oblalia.poi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.dradatra.engine.Poi;
import com.dradatra.engine.PoiPainter;

import java.text.NumberFormat;

/**
 * 
 * Dessin du POI sous forme d'une image au dessus d'une description
 *
 *
 */
public class PoiPainterTooltip implements PoiPainter {

	
	/* (non-Javadoc)
	 * @see com.dradatra.engine.PoiPainter#draw(com.dradatra.engine.Poi, android.graphics.Canvas)
	 */
	public RectF draw(Poi item, Canvas canvas) {
	
		//On positionne l'objet sur le canvas, on le mets l'origine du pin au niveau de la pointe
		// drawBitmap positionne le point haut gauche donc on doit translater le de la moitié de sa hauteur et
		//la moitié de sa largeur
		Paint mPaint = new Paint();
		canvas.drawBitmap(item.getIcon(), -item.getIcon().getWidth()/2, -item.getIcon().getHeight()/2, mPaint);
		
		//On définit la position du texte
		float heigthRect = item.getIcon().getWidth()*0.80f; //La hauteur du tooltip
		float widthRect = item.getIcon().getWidth(); //La largeur du tooltip
		float heigthTriangle = 20f;
		float espaceImageAndTooltip = 20f;
		
		// The touch area covers the icon, the 20 px gap, the box and the triangle below it.
		RectF touchableRect = new RectF(-item.getIcon().getWidth()/2, -item.getIcon().getHeight()/2 ,item.getIcon().getWidth()/2, item.getIcon().getHeight()/2+heigthRect+heigthTriangle+espaceImageAndTooltip);
		//On se positionne sous l'image
		canvas.translate(0, item.getIcon().getHeight()/2+espaceImageAndTooltip);
		
		// On crée un nouveau chemin pour dessiner le rectangle
		Path pathDescripton = new Path();
		// On ajoute un rectangle à dessiner
		pathDescripton.addRoundRect(new RectF(-(widthRect/2), 0, (widthRect/2), 1*heigthRect),5,5,Path.Direction.CW);
		
		// On crée un nouveau chemin pour dessiner le triangle
		Path triange = new Path();
		// A downward triangle, 20 px wide and 20 px tall, centred under the bottom edge of the
		// box.
		triange.moveTo(heigthTriangle/2, 1*heigthRect);
		triange.lineTo(0, 1*heigthRect+heigthTriangle);
		triange.lineTo(-(heigthTriangle/2), 1*heigthRect);
		triange.lineTo(heigthTriangle/2, 1*heigthRect);
		
		// Region.setPath keeps only what lies inside this clip. The triangle tip at height + 20
		// stays inside only while height is at least 20, so for icons narrower than 25 px it is
		// cut.
		Region clipRgn = new Region((int)-widthRect, -(int)heigthRect, (int)(2*widthRect), (int)(2*heigthRect) );
		
		// On définit les limites du PATH
		Region regionDescroption = new Region();
		regionDescroption.setPath(pathDescripton, clipRgn);		
		Region regionTriangle = new Region();
		regionTriangle.setPath(triange, clipRgn);

		// Merging box and triangle into one region gives a single outline, so the stroke draws no
		// line between them.
		regionDescroption.op(regionTriangle, Region.Op.UNION);
		Path union = regionDescroption.getBoundaryPath();
		
		//On crée l'objet Paint qui dessinera le rectangle
		Paint painTransparent = new Paint();
		painTransparent.setColor(Color.rgb(100, 100, 100));
		painTransparent.setStyle(Paint.Style.FILL);
		
		//On dessine le rectangle et son triangle
		canvas.drawPath(union, painTransparent);
		
	
		//On définit les paramètres pour le contour
		painTransparent.setColor(Color.WHITE);
		painTransparent.setStyle(Paint.Style.STROKE);
		// A width of 0 strokes a one-pixel hairline.
		painTransparent.setStrokeWidth(0);
		painTransparent.setAntiAlias(true);
		canvas.drawPath(union, painTransparent);
		
		//On crée l'objet Paint qui affichera le texte du tooltip
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(15);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		//Taille d'un bord en pixels
		float taillePadding = 8;
		//Hauteur d'une ligne de texte en pixels
		float textHeight = textPaint.getTextSize()+2;
		
		String [] mots = item.getTitle().trim().split(" ");
		String texteRestant = null;
		// Line i has its baseline at i × 17 + 8, e.g. 25 px for the first line. Broken lines are
		// drawn as soon as they are found.
		int nbrLine=1;
		for (int i=0; i<mots.length; i++)
		{
			//On rajoute le prochain mot à ceux déjà restants (sauf si aucun texte était restant)
			if (texteRestant == null)
				texteRestant = mots[i];
			else
				texteRestant+=" "+mots[i];
			//Si on doit écrire à la ligne une chaine de caractère
			if (textPaint.measureText(texteRestant) > widthRect - 2*taillePadding)
			{
				// The text before the word that overflowed is drawn, and that word starts the next
				// line.
				String aDessiner=texteRestant.substring(0, texteRestant.lastIndexOf(mots[i]));
				texteRestant=texteRestant.substring(texteRestant.indexOf(aDessiner) + aDessiner.length());
				canvas.drawText(aDessiner, 0, nbrLine*textHeight+taillePadding, textPaint);
				nbrLine++;
			}
		}
		//On rajoute suite du texte s'il en reste
		if (texteRestant.trim().length() > 0)
		{
			canvas.drawText(texteRestant, 0, nbrLine*textHeight+taillePadding, textPaint);
			nbrLine++;
		}
		
		String texteDistance;
		
		// Under 1 km shows truncated metres, from 10 km whole kilometres, otherwise up to two
		// decimals in the default locale.
		if(item.getDistance()<1)
			texteDistance = (int)(item.getDistance()*1000)+" "+"m";
		else if(item.getDistance()>=10)
			texteDistance = (int)item.getDistance()+" "+"km";
		else
		{
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			texteDistance = nf.format(item.getDistance())+" "+"km";
		}
		
		//On ecrit la distence du POI au marqueur
		canvas.drawText(texteDistance, 0, heigthRect-taillePadding-textHeight/2, textPaint);
		
		return touchableRect;
	}

}
