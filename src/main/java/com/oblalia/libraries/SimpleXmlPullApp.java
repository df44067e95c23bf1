package com.oblalia.libraries;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalia.datastorage.Challenge;
import com.oblalia.datastorage.Trek;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Flattens plist-style XML, where a dict holds alternating key elements and value elements, into
 * string maps and then into Trek or Challenge objects.
 */
public class SimpleXmlPullApp 
{
	
	/**
	 * Every key/value pair of the document goes into one map, whatever dict it sits in, so a key
	 * repeated in several dicts keeps only its last value.
	 */
	public static HashMap<String, String> getHashMapEventsFromAnXML(String page) throws XmlPullParserException, IOException
	{
		HashMap <String, String> infos = new HashMap<String, String>();
		String textContent = "";
        String codeBalise = "";
        // dict1 is set while inside the outermost dict and dict while inside a dict nested in it;
        // only these two levels are tracked.
        Boolean dict1 = false, dict = false, isKey = false, isAValue = false;
		
		//Récupération de l'instance de la fabrique
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//Définition du parser : il gère les espaces de noms
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		//Association du flux XML  au XmlPullParser
		xpp.setInput(new StringReader(page));
		
		int eventType = xpp.getEventType();
		//Boucle parcourant l'ensemble d'un document XML
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			//Différent cas de figure en fonction de l'élément rencontré
			switch (eventType)
			{
				//Le tag "START"
			    case XmlPullParser.START_TAG:
				{
			        String nomBaliseOuvrante = xpp.getName();
			        if(nomBaliseOuvrante.equals("dict"))
			        {
			        	if (!dict1) //on rentre pour la première fois dans le dictionnaire principal
			        	{
			        		dict1=true;
			        	}
			        	else //si on se retrouve dans notre dictionnaire suivant
			        		dict=true;
			        }
			        else //s'il ne s'agit pas d'un dictionnaire, on a forcément un key ou une valeur
			        {
			        	// Any other start tag, such as string, integer, plist or array, counts as
			        	// a value element, so the next text event after it becomes the value.
			        	if(nomBaliseOuvrante.equals("key"))//il s'agit d'un futur key
			        	{
			        		isKey=true;
			        		isAValue=false;
			        	}
			        	else //s'il s'agit d'un futur value
			        	{
			        		isAValue=true;
			        		isKey=false;
			        	}
			        }
				    
			  
			          break; 
			    }
			    //Le tag "END"
			    case XmlPullParser.END_TAG:
			    {
			      //Nom de la balise
			      String NomBalise=xpp.getName();
			    //Si nous découvrons la fermeture du dictionnaire
 			      if(NomBalise.equals("dict"))
			        {
			        	// Closing a dict while an inner one is open only clears dict. With a third
			        	// level of nesting, the close of the second level is taken as the close of
			        	// the main dict.
			        	if (dict1 && !dict) //si on ferme le dictionnaire principal
			        	{
			        		dict1 = false;
			        	}				        	
			        	else //on n'est dans un dict suivant
			        	{
			        		dict = false;			        		
			        	}
			        }
			        else if(isAValue) // An empty value element fires no text event: its value is empty
			        {
			        	textContent = "";
			        	isAValue = false;
			        	infos.put(codeBalise, textContent);
			        }
			                
			      break;
			  }
			  //le contenu d'un tag
			  case XmlPullParser.TEXT:
			  {
				 // The pair is stored on every text event, including whitespace between tags.
				 // Right after a key's text, that key briefly maps to the previous value, until its
				 // value's text or, for an empty element, its end tag.
				 if(isKey) //le texte est une clé
				 {
					 codeBalise=xpp.getText();
					 isKey=false;
					 
				 }
				 else
					 if(isAValue) //le texte est la valeur associée à la dernière clé
					 {
						 textContent = xpp.getText();
						 isAValue = false;
					 }
				 //on enregistre le couple clé/valeur courant
				 infos.put(codeBalise, textContent);
				 break;
			  }
			}
			//on passe à l'événement suivant
			eventType = xpp.next();
		}
		return infos;
	}
	
	
	
	/**
	 * Builds one Trek per inner dict. Each inner dict must carry every key read below, because a
	 * missing key gives null from the map and the trim or number parse then throws.
	 */
	public static ArrayList<Trek> getTreksListFromXML(String page, Context context) throws XmlPullParserException, IOException
	{
		//On récupère les données de l'utilisateur
		SharedPreferences playerPreferences = context.getSharedPreferences("authentication", Context.MODE_PRIVATE);
		// Player id 0 is used when none was saved.
		int trek_player_id = playerPreferences.getInt("player_id",0);
		
		ArrayList<Trek> treks = new ArrayList<Trek>();
		Trek trekCurrent = new Trek();
		//Pour l'affichage du nombre de pages de la liste
		ArrayList<HashMap <String,String>> nb_pages = new ArrayList<HashMap <String,String>>();
		
		HashMap <String, String> infos = new HashMap<String, String>();
		String textContent = "";
        String codeBalise = "";
        Boolean dict1 = false, dict = false, isKey = false, isAValue = false;
		
		//Récupération de l'instance de la fabrique
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//Définition du parser : il gère les espaces de noms
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		//Association du flux XML  au XmlPullParser
		xpp.setInput(new StringReader(page));
		
		int eventType = xpp.getEventType();
		//Boucle parcourant l'ensemble d'un document XML
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			//Différent cas de figure en fonction de l'élément rencontré
			switch (eventType)
			{
				//Le tag "START"
			    case XmlPullParser.START_TAG:
				{
			        String nomBaliseOuvrante = xpp.getName();
			        if(nomBaliseOuvrante.equals("dict"))
			        {
			        	if (!dict1) //on rentre pour la première fois dans le dictionnaire principal
			        	{
			        		dict1=true;
			        	}
			        	else //si on se retrouve dans notre dictionnaire suivant
			        	{
			        		dict=true;
			        		// Pairs read in the main dict before the first inner dict go into the
			        		// map replaced here and are dropped.
			        		infos = new HashMap<String, String>(); //on remet à zéro car nouvelle branche du dict1
			        		//on crée une nouvelle instance de Trek
			        		trekCurrent = new Trek();
			        	}
			        }
			        else //s'il ne s'agit pas d'un dictionnaire, on a forcément un key ou une valeur
			        {
			        	if(nomBaliseOuvrante.equals("key"))//il s'agit d'un futur key
			        	{
			        		isKey=true;
			        		isAValue=false;
			        	}
			        	else //s'il s'agit d'un futur value
			        	{
			        		isAValue=true;
			        		isKey=false;
			        	}
			        }
				    
			  
			          break; 
			    }
			    //Le tag "END"
			    case XmlPullParser.END_TAG:
			    {
			      //Nom de la balise
			      String NomBalise=xpp.getName();
			    //Si nous découvrons la fermeture du dictionnaire
 			      if(NomBalise.equals("dict"))
			        {
			        	if (dict1 && !dict) //si on ferme le dictionnaire principal
			        	{
			        		dict1 = false;
			        	}				        	
			        	else //on n'est dans un dict suivant
			        	{
			        		// infos is still the current map after this close. Pairs that the main
			        		// dict holds after its last inner dict, such as nb_pages, are
			        		// therefore written into the map just added to the list.
			        		dict = false;
			        		//on ajoute l'événement à la liste
			        		nb_pages.add(infos);
			        		
			        		trekCurrent.setPlayerId(trek_player_id);
			        		trekCurrent.setCompany(infos.get("company"));
			        		trekCurrent.setDescription(Regex.replaceWord(infos.get("description")));
			        		// Only distance, lat and lng are guarded against empty text. Empty
			        		// nb_challenges or trek_id text makes Integer.valueOf throw
			        		// NumberFormatException.
			        		if (!infos.get("distance").trim().equals(""))
			        			trekCurrent.setDistance(Float.valueOf(infos.get("distance")));
			        		if (!infos.get("lat").trim().equals(""))
			        			trekCurrent.setLatitude(Float.valueOf(infos.get("lat")));
			        		if (!infos.get("lng").trim().equals(""))
			        			trekCurrent.setLongitude(Float.valueOf(infos.get("lng")));
							trekCurrent.setMessageFinished(Regex.replaceWord(infos.get("msg_finished")));
			        		trekCurrent.setName(infos.get("name"));
			        		trekCurrent.setNbChallenges(Integer.valueOf(infos.get("nb_challenges")));
			        		trekCurrent.setState(infos.get("state"));
			        		trekCurrent.setId(Integer.valueOf(infos.get("trek_id")));
			        		// An empty filename falls back to the default picture name. That name
			        		// then also ends the URLs built below when the picture id is not
			        		// empty.
			        		if (infos.get("trek_picture_filename").trim().equals(""))
			        			trekCurrent.setPictureFileName("trek_default_picture_ismall.png");
			        		else
			        			trekCurrent.setPictureFileName(infos.get("trek_picture_filename"));
			        		// An empty picture id selects the fixed default images. Otherwise the
			        		// id and filename go into the path, e.g. id 42 and a.png give
			        		// .../pictures/42/ismall/a.png.
			        		trekCurrent.setPictureId(infos.get("trek_picture_id"));
			        		//Si l'id de l'image est vide, on utilise les images par défaut
							if (trekCurrent.getPictureId().trim().equals(""))
							{
								//On crée le lien avec l'image ismall
			        			trekCurrent.setPictureSmallUrl("http://www.trekhost.example/images/content/trek_default_picture_ismall.png");
			        			//On crée le lien avec l'image ibig
			        			trekCurrent.setPictureBigUrl("http://www.trekhost.example/images/content/trek_default_picture_ibig.png");
			        		}
							else 
							{
								//On crée le lien avec l'image ismall
			        			trekCurrent.setPictureSmallUrl("http://m.trekhost.example/assets/products/treks/pictures/"+trekCurrent.getPictureId()+"/ismall/"+trekCurrent.getPictureFileName());
			        			//On crée le lien avec l'image ibig
			        			trekCurrent.setPictureBigUrl("http://m.trekhost.example/assets/products/treks/pictures/"+trekCurrent.getPictureId()+"/ibig/"+trekCurrent.getPictureFileName());
							}
							//On ajoute le trek à la liste
			        		treks.add(trekCurrent);
			        	}
			        }
			        else if(isAValue) // An empty value element fires no text event: its value is empty
			        {
			        	textContent = "";
			        	isAValue = false;
			        	infos.put(codeBalise, textContent);
			        }
			                
			      break;
			  }
			  //le contenu d'un tag
			  case XmlPullParser.TEXT:
			  {
				 if(isKey) //le texte est une clé
				 {
					 codeBalise=xpp.getText();
					 isKey=false;
					 
				 }
				 else
					 if(isAValue) //le texte est la valeur associée à la dernière clé
					 {
						 textContent = xpp.getText();
						 isAValue = false;
					 }
				 //on enregistre le couple clé/valeur courant
				 infos.put(codeBalise, textContent);
				 break;
			  }
			}
			//on passe à l'événement suivant
			eventType = xpp.next();
		}
		//On sauvegarde le nombre de page de la liste de trek
		SharedPreferences trekPreferences = context.getSharedPreferences("trek", Context.MODE_PRIVATE);
		SharedPreferences.Editor trekPreferencesEdit = trekPreferences.edit();				
		// The last element is the same map object as infos, which holds the main-dict pairs that
		// follow the last trek. With no trek, infos holds the main-dict pairs alone.
		HashMap <String,String> pages = nb_pages.isEmpty() ? infos : nb_pages.get(nb_pages.size() - 1); //On récupère le dernier enregistrement du tableau qui doit contenir le nombre de pages
		if (pages.get("nb_pages") != null)
		{
			trekPreferencesEdit.putInt("nb_pages", Integer.parseInt(infos.get("nb_pages")));
			trekPreferencesEdit.commit();
		}
		
		return treks;
	}
	

	

	/**
	 * Builds one Challenge per inner dict, each tied to trekId. The same rules hold as for treks:
	 * every key read must be present, and only lat, lng and max_distance tolerate empty text.
	 */
	public static ArrayList<Challenge> getChallengesListFromXML(String page, Context context, int trekId) throws XmlPullParserException, IOException
	{
		//On crée la liste des challenges
		ArrayList<Challenge> challenges = new ArrayList<Challenge>();
		Challenge challengeCurrent = new Challenge();

		//Pour la récupération du type de trek
		ArrayList<HashMap <String,String>> infoTrekType = new ArrayList<HashMap <String, String>>();
		 
		HashMap <String, String> infos = new HashMap<String, String>();
		String textContent = "";
        String codeBalise = "";
        Boolean dict1 = false, dict = false, isKey = false, isAValue = false;
		
		//Récupération de l'instance de la fabrique
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		//Définition du parser : il gère les espaces de noms
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		//Association du flux XML  au XmlPullParser
		xpp.setInput(new StringReader(page));
		
		int eventType = xpp.getEventType();
		//Boucle parcourant l'ensemble d'un document XML
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			//Différent cas de figure en fonction de l'élément rencontré
			switch (eventType)
			{
				//Le tag "START"
			    case XmlPullParser.START_TAG:
				{
			        String nomBaliseOuvrante = xpp.getName();
			        if(nomBaliseOuvrante.equals("dict"))
			        {
			        	if (!dict1) //on rentre pour la première fois dans le dictionnaire principal
			        	{
			        		dict1=true;
			        	}
			        	else //si on se retrouve dans notre dictionnaire suivant
			        	{
			        		dict=true;
			        		infos = new HashMap<String, String>(); //on remet à zéro car nouvelle branche du dict1
			        		challengeCurrent = new Challenge();
			        	}
			        }
			        else //s'il ne s'agit pas d'un dictionnaire, on a forcément un key ou une valeur
			        {
			        	if(nomBaliseOuvrante.equals("key"))//il s'agit d'un futur key
			        	{
			        		isKey=true;
			        		isAValue=false;
			        	}
			        	else //s'il s'agit d'un futur value
			        	{
			        		isAValue=true;
			        		isKey=false;
			        	}
			        }
				    
			  
			          break; 
			    }
			    //Le tag "END"
			    case XmlPullParser.END_TAG:
			    {
			      //Nom de la balise
			      String NomBalise=xpp.getName();
			    //Si nous découvrons la fermeture du dictionnaire
 			      if(NomBalise.equals("dict"))
			        {
			        	if (dict1 && !dict) //si on ferme le dictionnaire principal
			        	{
			        		dict1 = false;
			        	}				        	
			        	else //on n'est dans un dict suivant
			        	{
			        		dict = false;
			        		//on ajoute l'événement à la liste
			        		infoTrekType.add(infos);
			        		
			        		challengeCurrent.setLocalTrekId(trekId);
			        		challengeCurrent.setBonusOk(Integer.valueOf(infos.get("bonus_ok")));
			        		challengeCurrent.setMaxTries(Integer.valueOf(infos.get("challenge_max_tries")));
			        		challengeCurrent.setMultimediaArContentType(infos.get("challenge_multimedia_ar_content_type"));
			        		challengeCurrent.setMultimediaArFileName(infos.get("challenge_multimedia_ar_filename"));
			        		challengeCurrent.setMultimediaArId(infos.get("challenge_multimedia_ar_id"));
			        		challengeCurrent.setMultimediaContentType(infos.get("challenge_multimedia_content_type"));
			        		challengeCurrent.setMultimediaFileName(infos.get("challenge_multimedia_filename"));
			        		challengeCurrent.setMultimediaId(infos.get("challenge_multimedia_id"));
			        		challengeCurrent.setMultimediaOkContentType(infos.get("challenge_multimedia_ok_content_type"));
			        		challengeCurrent.setMultimediaOkFileName(infos.get("challenge_multimedia_ok_filename"));
			        		challengeCurrent.setMultimediaOkId(infos.get("challenge_multimedia_ok_id"));
			        		challengeCurrent.setChallengeNbInTrek(Integer.valueOf(infos.get("challenge_number_in_trek")));
			        		challengeCurrent.setType(infos.get("challenge_type"));
			        		challengeCurrent.setHint(infos.get("hint"));
			        		if(!infos.get("lat").trim().equals(""))
			        			challengeCurrent.setLatitude(Float.valueOf(infos.get("lat")));
			        		if(!infos.get("lng").trim().equals(""))
			        			challengeCurrent.setLongitude(Float.valueOf(infos.get("lng")));
			        		challengeCurrent.setMalusHint(Integer.valueOf(infos.get("malus_hint")));
			        		if(!infos.get("max_distance").trim().equals(""))
			        			challengeCurrent.setMaxDistance(Float.valueOf(infos.get("max_distance")));
			        		challengeCurrent.setMessageFail(Regex.replaceWord(infos.get("msg_fail")));
			        		challengeCurrent.setMessageOk(Regex.replaceWord(infos.get("msg_ok")));
			        		challengeCurrent.setName(infos.get("name"));
			        		challengeCurrent.setQuestion(Regex.replaceWord(infos.get("question")));
			        		challengeCurrent.setResponses(infos.get("responses"));
			        		// Boolean.valueOf gives true only for "true" in any letter case; any
			        		// other text or null gives false.
			        		challengeCurrent.setWatchPicture(Boolean.valueOf(infos.get("watch_picture")));
			        		//On ajoute le challenge à la liste
			        		challenges.add(challengeCurrent);
			        	}
			        }
			        else if(isAValue) // An empty value element fires no text event: its value is empty
			        {
			        	textContent = "";
			        	isAValue = false;
			        	infos.put(codeBalise, textContent);
			        }
			                
			      break;
			  }
			  //le contenu d'un tag
			  case XmlPullParser.TEXT:
			  {
				 if(isKey) //le texte est une clé
				 {
					 codeBalise=xpp.getText();
					 isKey=false;
					 
				 }
				 else
					 if(isAValue) //le texte est la valeur associée à la dernière clé
					 {
						 textContent = xpp.getText();
						 isAValue = false;
					 }
				 //on enregistre le couple clé/valeur courant
				 infos.put(codeBalise, textContent);
				 break;
			  }
			}
			//on passe à l'événement suivant
			eventType = xpp.next();
		}
		//Sauvegarde du type de trek
		SharedPreferences trekPreferences = context.getSharedPreferences("trek", Context.MODE_PRIVATE);
		SharedPreferences.Editor trekPreferencesEdit = trekPreferences.edit();				
		// As for treks, the last element is infos, which holds the pairs that follow the last
		// challenge in the main dict, and with no challenge infos holds them alone.
		HashMap <String,String> type = infoTrekType.isEmpty() ? infos : infoTrekType.get(infoTrekType.size() - 1); //On récupère le dernier enregistrement du tableau qui doit contenir le type de trek
		if (type.get("trek_type") != null)
		{
			trekPreferencesEdit.putString("trek_type", infos.get("trek_type"));
			trekPreferencesEdit.commit();
		}
		return challenges;
	}
}
