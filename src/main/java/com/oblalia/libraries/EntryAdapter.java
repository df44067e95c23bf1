/*
 * Builds rows for a mixed list of Items holding section headers and Trek entries. A fresh view is
 * inflated for every non-null item, so nothing carries over from a reused row. A trek row shows a
 * picture through ImageLoader, plus a trimmed company and name, and either the "invisible" label
 * or a distance. When OblaliaInterface finds the trek in the local database, the row also shows
 * the score from ScoreManager, the current challenge and a progress bar. The database is opened
 * and closed once per row.
 */
package com.oblalia.libraries;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalia.NewDb.MELogger;
import com.oblalia.NewDb.ScoreManager;
import com.oblalia.R;
import com.oblalia.datastorage.OblaliaInterface;
import com.oblalia.datastorage.Trek;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<Item> {
	 
    private Context context;
    /**
     * Same list as given to the superclass; rows are read from it directly by position.
     */
    private ArrayList<Item> items;
    private LayoutInflater vi;
    /**
     * One loader shared by every row of this adapter to fetch trek pictures.
     */
    public ImageLoader imageLoader; 
    
    public EntryAdapter(Context context,ArrayList<Item> items) {
        super(context,0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader=new ImageLoader(context); 
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Any non-section item is cast to Trek below, so the list may hold only SectionItem and
        // Trek entries.
        final Item i = items.get(position);
        if (i != null) {
            if(i.isSection()){
                SectionItem si = (SectionItem)i;
                v = vi.inflate(R.layout.item_section, null);

                v.setBackgroundResource(R.drawable.bar_active);
                
                // Clearing the listeners and long-click makes a header inert to taps.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
            }else{
                final Trek trek = (Trek)i;
                v = vi.inflate(R.layout.item_treks, null);
                
                final ImageView trekPicture = (ImageView)v.findViewById(R.id.trek_picture);
                final TextView trekCompany = (TextView)v.findViewById(R.id.trek_company);
                final TextView trekName = (TextView)v.findViewById(R.id.trek_name);
                final TextView trekDistance = (TextView)v.findViewById(R.id.trek_distance);  
                final TextView trekCurrentScore = (TextView)v.findViewById(R.id.trek_current_score);
                final TextView trekCurrentChallenge = (TextView)v.findViewById(R.id.trek_current_challenge);
                final ProgressBar trekProgressBar = (ProgressBar)v.findViewById(R.id.trek_progressbar);
                
                imageLoader.DisplayImage(trek.getPictureSmallUrl(), context, trekPicture);
                
                // Display company
                trekCompany.setText(Regex.subWords(17, trek.getCompany()));
                
                // Display trek's name
                trekName.setText(Regex.subWords(20, trek.getName())); 
                
                // An "inactive" trek shows the invisible label instead of a distance, with white
                // text on the inactive bar.
                if(trek.getState().equals("inactive")) {
                	// Display visibility
    				trekDistance.setText(getContext().getString(R.string.invisible));
    				trekDistance.setTextColor(Color.WHITE);
    				v.setBackgroundResource(R.drawable.bar_inactive);
    				trekName.setTextColor(Color.WHITE);
					trekCurrentScore.setTextColor(Color.WHITE);
					trekCurrentChallenge.setTextColor(Color.WHITE);
    			}else{
    				// Display the distance
    				if (trek.getDistance() == 0)  {
    					trekDistance.setText("");
    				}
    				// Display the distance in km
    				else if(trek.getDistance() > 1) {
    					// Here the distance is in kilometres, unlike the other adapters; above 1
    					// km it is kept to two decimals, e.g. 1.2345 gives Math.round(123.45) =
    					// 123, then 1.23 km.
    					trekDistance.setText(Regex.roundKm(trek.getDistance())+" km");
    				} // Display the distance in meters	
    				else {
    					// At 1 km or less it is shown in whole meters, e.g. 0.4567 gives 457.
    					trekDistance.setText(Regex.kmToM(trek.getDistance())+getContext().getString(R.string.meters));
    				}
    			}
                
				// Display score
				OblaliaInterface trekDb = new OblaliaInterface(getContext());
				// The finally block below closes the connection even if a lookup throws.
				trekDb.open();
				try {
	    		Trek trekBdd = trekDb.getLocalTrek(trek);
				
	    		if(trekBdd != null) {
	    			MELogger.LogAction(getContext().getApplicationContext(), getClass(), "READ TREK FROM OLD BDD", trekBdd, 96);
	    			MELogger.LogReadScore(getContext().getApplicationContext(), getClass(), 96, trekBdd.getPlayerId(), trekBdd.getId(), trekBdd.getCurrentScore());
	    			
					// The score shown comes from ScoreManager; the local trek's own current score
					// is only logged.
					int score = ScoreManager.getScoreFromDB(getContext().getApplicationContext(),getClass(),trek,97);
					
					// wordSgPl adds "s" only above 1, so 0 and 1 read "0 point" and "1 point".
					trekCurrentScore.setText(Regex.wordSgPl(score, "point"));
					// The challenge count selects the plural form, and the current and total
					// challenge numbers fill its format.
					trekCurrentChallenge.setText(getContext().getResources().getQuantityString(R.plurals.current_challenge, trek.getNbChallenges(), trekBdd.getCurrentChallenge(), trek.getNbChallenges()));
					// Integer percent: 3 of 8 gives 37. A trek with zero challenges gives 0.
					trekProgressBar.setProgress(Regex.convertPourcent(trekBdd.getCurrentChallenge(), trek.getNbChallenges()));
	    				    			
	    		}else{
	    			trekCurrentScore.setText("");
	    			trekCurrentChallenge.setText("");
	    			// Without a local record, the score and challenge texts are blank and the bar
	    			// loses its drawable.
	    			trekProgressBar.setProgressDrawable(null);
	    		}
				} finally {
	    		trekDb.close();
				}

            }
        }
        // For a null item the incoming convertView, possibly null, is returned unchanged.
        return v;
    }
 
}
