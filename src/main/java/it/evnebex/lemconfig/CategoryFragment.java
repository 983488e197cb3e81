/*
 * Shows a grid of devices passed in through the fragment arguments and opens the configuration
 * screen for the one the user taps. Two lists arrive in the arguments bundle: product ids and
 * names. Both go to GridCategoryAdapter. The click handler reads the id at the tapped position,
 * asks LemDevice for the device type, picks the matching screen and forwards the id.
 */
package it.evnebex.lemconfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import it.evnebex.lemconfig.model.LemDevice;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    private static final String TAG = "[FRAGMENT]";

    /**
     * Argument keys. Whoever builds this fragment must put both lists under these keys, because
     * onCreateView reads them without a fallback.
     */
    public static final String DEVICES_ID_ARG = "it.extensys.lemdevice.device_id_list";
    public static final String DEVICES_NAME_ARG = "it.extensys.lemdevice.device_name_list";

    private ArrayList<Integer> idProductList;
    private ArrayList<String> nameDeviceList;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Arguments are required: if the fragment was created without a bundle, getArguments
        // returns null and the next line throws.
        Bundle bundleArgs = getArguments();

        idProductList = bundleArgs.getIntegerArrayList(DEVICES_ID_ARG);
        nameDeviceList = bundleArgs.getStringArrayList(DEVICES_NAME_ARG);
        GridView gridCategory = (GridView) rootView.findViewById(R.id.grid_category);
        GridCategoryAdapter gridCategoryAdapter =
                new GridCategoryAdapter(getActivity(), idProductList, nameDeviceList);
        gridCategory.setAdapter(gridCategoryAdapter);
        gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent;
            // The type comes from the product id alone, so the grid position must index the same
            // device in idProductList as in the adapter. F, E and any other unlisted type all open
            // DeviceActivityFilter.
            switch (LemDevice.parseTypeDevice(getActivity(), idProductList.get(position))) {
                case F:
                    intent = new Intent(getActivity(), DeviceActivityFilter.class);
                    break;
                case M:
                    intent = new Intent(getActivity(), DeviceActivityModulator.class);
                    break;
                case S:
                    intent = new Intent(getActivity(), DeviceActivityIfSat.class);
                    break;
                case D:
                    intent = new Intent(getActivity(), DeviceActivityDSP.class);
                    break;
                case E:
                    intent = new Intent(getActivity(), DeviceActivityFilter.class);
                    break;
                default:
                    intent = new Intent(getActivity(), DeviceActivityFilter.class);
                    break;
            }
            // Only the product id travels to the next screen, under the LemDevice.ID_PRODUCT key.
            intent.putExtra(LemDevice.ID_PRODUCT, idProductList.get(position));
            startActivity(intent);
        }
        });
        return rootView;
    }
}
