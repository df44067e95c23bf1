package com.oblalia;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.oblalia.NewDb.MELogger;
import com.oblalia.datastorage.Http;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.libraries.CustomHttpClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that, once a minute while a network is active, resends the stored Http records
 * and deletes each one the server acknowledges.
 */
public class BackgroundService extends Service {
	
	private Timer timer;
	private String latitude;
	private String longitude;
	private String comment;
	
	private OblaliaInterface oblaliaInterface;
	
	private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;
    private ArrayList<Http> httpsList;
    
    @Override
	public IBinder onBind(Intent intent) {
		// Started only through startService; binding is not supported.
		return null;
	}
    
    @Override
    public void onCreate() {
   	 	super.onCreate();
        //On créé le log de création du service
   	 	MELogger.LogActivity(getApplicationContext(), getClass(), "create");
   	 	
   	 	connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
   	 	oblaliaInterface = new OblaliaInterface(this);
   	 	
   	 	
   	 	// Timer runs every task on its one background thread, so uploads stay off the main thread
   	 	// and never overlap each other.
   	 	timer = new Timer();
   	 
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	 // Each call adds another task to the same timer: first run at once, then every 60000 ms.
    	 // Earlier tasks stay scheduled until onDestroy.
    	 MELogger.LogActivity(getApplicationContext(), getClass(), "OnStartCommand service");
    	 
    	
    	 // Set the schedule function and rate (every minute)
         timer.scheduleAtFixedRate(new TimerTask() 
         {
        	 
       	  public void run() 
       	  {
       		  //On vérifie la connectivité
               networkInfo = connectivityManager.getActiveNetworkInfo();
               // Without an active network the run is skipped and the database is not opened.
               if (networkInfo!= null)
               {
       		  
	       		  //On ouvre la connection
	       		  oblaliaInterface.open();
	       		  
	       		  //on récupère tous les Http
				  httpsList = oblaliaInterface.getAllHttps();
				  if (httpsList != null && httpsList.size() > 0){	  
				  		//boucle sur les http	
				  		for(Http http : httpsList)
				  		{
				  			//Si le http est un multipart
				  			if (http.getPicture() != null){
				  				// Info is split on "~". Fields 0 to 3 always go to the post. With
				  				// 4 fields there is no comment or position. With 5, the comment is
				  				// field 4. With 6, longitude is field 4 and latitude field 5. With
				  				// 7 or more, the comment is field 4, longitude 5 and latitude 6.
				  				// Fewer than 4 fields throws inside the try, so the record is
				  				// kept.
				  				String[] separated = http.getInfo().split("~");
				  				try{
				  					//Si il n'y a pas de commentaire
				  					if (separated.length == 4)
				  					{
				  						// These fields outlive each record, so they are cleared to
				  						// keep one record's values out of the next.
				  						comment = latitude = longitude = "";
				  					}
				  					//Si il y a un commentaire
					  				else if (separated.length == 5){
					  					 comment = separated[4];
					  					 latitude = longitude = "";
					  				}
				  					//Si il n'y a pas de commentaire mais qu'il y a la géolocalisation
					  				else if (separated.length == 6){
					  					 comment = "";
					  					 latitude = separated[5];
					  					 longitude = separated[4];
					  				}
					  				else{
					  					//Si il y a un commentaire et la géolocalisation
							  			comment = separated[4];
							  			latitude = separated[6];
					  					longitude = separated[5];
					  				}
					  				//envoi du multipart
					  				String result = CustomHttpClient.executeHttpMultipartPost(separated[0], 
					  					separated[1], separated[2], http.getPicture(), separated[3], 
					  					comment, longitude, latitude);
					  				
					  				// A record is removed only when the reply contains okMsg.
					  				// Otherwise it stays stored and is retried on the next run.
					  				if (result.indexOf("okMsg") >= 0){
					  					//si le résultat est ok on supprime le http de la bdd
					  					oblaliaInterface.removeHttpById(http.getId());					  				
					  				}
				  				}
				  				
				  				catch (Exception e)
					    		{
					    			Log.e("PreMain", "Exception", e);
					    		}
				  			}
				  			
				  			else{
				  				try {
				  					String result = CustomHttpClient.executeHttpGet(http.getInfo());
				  					if(result.indexOf("okMsg") >= 0){
				  						//si le résultat est ok on supprime le http de la bdd
					  					oblaliaInterface.removeHttpById(http.getId());					  				
					  				}
				  				} catch (Exception e) {
				  					Log.e("PreMain", "Exception", e);
				  				}
				  			}
				  		}    		  
				  }
				  
				// On quitte la connection
				oblaliaInterface.close();
               }
       	  }
         }, 0, 
         1000 * 60);
         
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }
    
	@Override
    public void onDestroy() {
        Log.d(this.getClass().getName(), "onDestroy");
        //On créé le log de destruction du service
		MELogger.LogActivity(getApplicationContext(), getClass(), "destroy");
		// Stops all future runs. A run already in progress still finishes.
		timer.cancel();
		
    }
}
