package com.oblalia.poi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dradatra.engine.CustomOverlay;
import com.dradatra.engine.Projector;

import java.util.ArrayList;

/**
 * Afficher un Text de manière orientable
 *
 */
public class OrientableToast implements CustomOverlay, Runnable
{
	
	
	
	
	//Contenu
	volatile String text = null;
	
	//Durée d'affichage
	volatile long duration = 0;
	
	//Affichage activé
	volatile boolean drawing = false;
	/**
	 * Opacity from 0 to 255, written by the thread in run and read by draw on each frame.
	 */
	volatile int alpha = 0;
	
	/* (non-Javadoc)
	 * @see com.dradatra.engine.CustomOverlay#draw(android.graphics.Canvas, com.dradatra.engine.Projector)
	 */
	public void draw(Canvas canvas, Projector projector) {

		// Read once: the toast thread may clear the field while this frame is drawn.
		String text = this.text;
		if(drawing && text!=null)
		{	
			//On se positionne au centre du Canvas
			canvas.translate(projector.getViewWidth()/2.0f, projector.getViewHeigth()/2.0f);
			
			//On se positionne de manière à ce que le texte soit toujours orienté dans le même sens
			float capteurGD = projector.getCapteurGaucheDroite();
			float heigthRect = 0,widthRect = 0;
			// Bands of the side tilt in degrees choose one of four rotations. In the 90 degree
			// cases, width and height swap because the canvas is turned. Exactly 45 falls in the
			// 90 band and exactly -45 in the -90 band. If no band matches, both sizes stay 0.
			if (Math.abs(capteurGD) < 45 )
			{
				widthRect = projector.getViewWidth();
				heigthRect = projector.getViewHeigth();
			}
				
			else if(Math.abs(capteurGD) > 135 )
			{
				widthRect = projector.getViewWidth();
				heigthRect = projector.getViewHeigth();
				//On se tourn pour se mettre dans le bon sens
				canvas.rotate(180);
			}
			else if(capteurGD <= -45  && capteurGD >= -135)
			{
				widthRect = projector.getViewHeigth();
				heigthRect = projector.getViewWidth();
				//On se tourn pour se mettre dans le bon sens
				canvas.rotate(-90);
			}	
			else if(capteurGD >= 45 && capteurGD <= 135)
			{
				widthRect = projector.getViewHeigth();
				heigthRect = projector.getViewWidth();
				//On se tourn pour se mettre dans le bon sens
				canvas.rotate(90);
			}
			//On descend d'un cinquième de la hauteur sous le centre
			canvas.translate(0, heigthRect/5);
			
			//On définit la position du texte
			widthRect = widthRect * 0.80f; //La largeur du tooltip et 80% de la largeur
			heigthRect = heigthRect * 0.20f; //La hauteur du tooltip et 20% de la hauteur
			//On crée l'objet Paint qui dessinera le tooltip
			Paint textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(22);
			//Taille d'un bord en pixels
			float taillePadding = 10;
			//Hauteur du texte en pixels
			float textHeight = textPaint.getTextSize();
			// Splitting on single spaces makes every extra space an empty word.
			String [] mots = text.trim().split(" ");
			String texteRestant = null;
			ArrayList<String> lignesAEcrire = new ArrayList<String>();
			int nbrLine=1;
			int i=0;
			// A line breaks when adding a word goes past the width minus both paddings. The text
			// before that word is kept and the word starts the next line. A first word wider than
			// the box produces an empty line and is then kept whole.
			for (i=0; i<mots.length; i++)
			{
				//On rajoute le prochain mot à ceux déjà restants (sauf si aucun texte était restant)
				if (texteRestant == null)
					texteRestant = mots[i];
				else
					texteRestant+=" "+mots[i];
				//Si on doit écrire à la ligne une chaine de caractère
				if (textPaint.measureText(texteRestant) > widthRect - 2*taillePadding)
				{
					//On garde le texte situé avant le dernier mot
					String aDessiner=texteRestant.substring(0, texteRestant.lastIndexOf(mots[i]));
					//On paramètre la variable des éléments restant
					texteRestant=texteRestant.substring(texteRestant.indexOf(aDessiner) + aDessiner.length());
					//On ajoute le texte à dessiner au tableau avec les éléments à dessiner par la suite
					lignesAEcrire.add(aDessiner);
					// nbrLine counts broken lines plus one for the remainder, so the box height
					// becomes nbrLine × 22 + 20, e.g. 86 px for 3 lines.
					nbrLine++;
				}
			}
			//On rajoute suite du texte s'il en reste à la suite du texte à dessiner
			if (texteRestant.trim().length() > 0)
				lignesAEcrire.add(texteRestant);
			
			//On recalcul la hauteur du Rectangle
			heigthRect = nbrLine * textHeight+2*taillePadding;
			Paint paintToast = new Paint();
			paintToast.setLinearText(true);
			//On regle les propriétés de remplissage du rectangle
			//On rempli de la couleur choisit mais on a un bord avec un contour
			paintToast.setStyle(Paint.Style.FILL_AND_STROKE);
			paintToast.setColor(Color.rgb(100, 100, 100));
			paintToast.setAlpha(alpha);
			//On dessine le rectangle (on est au centre donc on le décale de la moitié de sa hauteur et de sa largeur)
			canvas.drawRoundRect(new RectF(-(widthRect/2), -(heigthRect/2), (widthRect/2), (heigthRect/2)), 10f, 10f, paintToast);
			//On dessine le contour du rectangle
			paintToast.setAntiAlias(true);
			paintToast.setStyle(Paint.Style.STROKE);
			paintToast.setColor(Color.rgb(150, 150, 150));
			paintToast.setAlpha(alpha);
			paintToast.setStrokeWidth(2);
			canvas.drawRoundRect(new RectF(-(widthRect/2), -(heigthRect/2), (widthRect/2), (heigthRect/2)), 10f, 10f, paintToast);
			textPaint.setAntiAlias(true);
			textPaint.setAlpha(alpha);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
			
			//On écrit le texte
			for (i=1; i<=lignesAEcrire.size(); i++)
			{
				// Line i has its baseline at -height/2 + 10 + i × 22.
				String aDessiner = lignesAEcrire.get(i-1);
				canvas.drawText(aDessiner, 0, -(heigthRect/2)+taillePadding+i*textHeight, textPaint);
			}
		}
		
	}
	
	public void showText(String toAppear, long time)
	{
		this.text = toAppear;
		this.duration = time;
		new Thread(this).start();
		
	}
	

	public synchronized void run() {
		try 
		{
			// A duration of 0 shows nothing. One thread runs at a time: a call made while a toast
			// shows starts a thread that waits, then finds duration 0 and returns, but text and
			// duration were already replaced, so the running toast shows the new text.
			if(!drawing && duration != 0 )
			{
				this.drawing = true;
				// Fades in over 44 steps of 5 ms, alpha 0 to 215, and later fades out from 220 to
				// 5. Alpha is left at 5, but drawing is false.
				for (int i = 0; i < 220; i+=5 )
				{
					alpha = i;
					Thread.sleep(5);
				}
				Thread.sleep(duration);
				for (int i = 220; i > 0; i-=5 )
				{
					alpha = i;
					Thread.sleep(5);
				}
				drawing = false;
				text = null;
				duration = 0;
			}
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	
	
}
