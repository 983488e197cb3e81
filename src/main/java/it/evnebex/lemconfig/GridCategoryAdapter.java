/*
 * Grid adapter that shows one tile per device id, with an icon chosen from the device type and the
 * name found at the same position. idList sets the count and nameList is read by the same index,
 * so nameList must be at least as long.
 */
package it.evnebex.lemconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.evnebex.lemconfig.model.LemDevice;

import java.util.ArrayList;

public class GridCategoryAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Integer> idList;
	private ArrayList<String> nameList;
	
	public GridCategoryAdapter(Context mContext, ArrayList<Integer> idList,
			ArrayList<String> nameList) {
		super();
		this.mContext = mContext;
		this.idList = idList;
		this.nameList = nameList;
	}

	@Override
	public int getCount() {
		return idList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem and getItemId return placeholders, so callers must work
		// from the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	        
	    // A recycled tile is reused as is and only rebound below.
	    if (convertView == null) {
            // inflate the grid item layout
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_category_item, null);
        }

        ImageView devicePhoto = (ImageView)convertView.findViewById(R.id.device_image);
        TextView deviceName= (TextView)convertView.findViewById(R.id.device_name);
        
        String nameImage = "";
        // set correct image
        switch(LemDevice.parseTypeDevice(mContext, idList.get(position))){
        case F:
        	nameImage = "btn_device_"+ "F".toLowerCase();
        	break;
        case E:
        	nameImage = "btn_device_"+ "E".toLowerCase();
        	break;
        case M:
        	nameImage = "btn_device_"+ "M".toLowerCase();
        	break;
        case S:
        	nameImage = "btn_device_"+ "S".toLowerCase();
        	break;
        case D:
        	nameImage = "btn_device_"+ "D".toLowerCase();
        	break;
        default:
        	nameImage = "btn_device_"+ "F".toLowerCase();
        }
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws, so
        // each name built above needs a matching drawable.
        devicePhoto.setImageDrawable(mContext.getResources()
				.getDrawable(mContext.getResources().getIdentifier(nameImage, "drawable", mContext.getPackageName())));
        // set name
        deviceName.setText(nameList.get(position));
	    return convertView;
	}
}
