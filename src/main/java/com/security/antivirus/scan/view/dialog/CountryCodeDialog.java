/*
 * Presents a searchable list of countries and reports the code of the one tapped. onCreate
 * inflates the layout and wires the list and search field, then loads the countries in an executor
 * task. A posted runnable appends the result and refreshes the adapter. Typing filters the loaded
 * list by prefix into the adapter, and a tap on a row sends that row's code to the
 * CountrySelectListener and dismisses.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.caller.util.CallerUtils;
import com.security.antivirus.scan.caller.util.CallerUtils.CountryInfo;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeDialog extends AlertDialog {
	
	private ListView countryList;
	private CountryAdapter adapter;
	/**
	 * Full loaded list. The adapter keeps its own copy of whichever subset is displayed, so
	 * filtering never shrinks this list.
	 */
	private List<CountryInfo> countries = new ArrayList<CountryInfo>();
	private CountrySelectListener listener;
	private Context context;
	
	public CountryCodeDialog(Context context, CountrySelectListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout48);
		// let the search field take focus and keep the soft keyboard shown
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		initViews();
		loadCountries();
	}

	private void loadCountries() {
		AsyncExecutor.execute(new Runnable(){

			@Override
			public void run() {
				// The load runs in the executor task, and the result is handed through post to a
				// second runnable, which is where countries and the adapter are changed.
				final List<CountryInfo> loaded = CallerUtils.loadCountries();
				
				AsyncExecutor.post(new Runnable(){

					@Override
					public void run() {
						countries.addAll(loaded);
						adapter.setCountries(countries);
						adapter.notifyDataSetChanged();
					}
					
				});
			}
			
		});
	}

	private void initViews() {
		countryList = (ListView)findViewById(R.id.lv_country_code);
		adapter = new CountryAdapter();
		countryList.setAdapter(adapter);
		
		((EditText)findViewById(R.id.et_search_country)).addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds the matches from the full list, so deleting characters
				// widens the result again. Until loading finishes, countries is empty and every
				// query shows nothing.
				String data = s.toString();
				List<CountryInfo> tmp = new ArrayList<CountryInfo>();
				for(int i = 0; i < countries.size(); i++){
					if(countries.get(i).matchesPrefix(data)){
						tmp.add(countries.get(i));
					}
				}
				adapter.setCountries(tmp);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
	}
	
	private void dismissDialog(){
		dismiss();
	}
	
	private class CountryAdapter extends BaseAdapter {

	    private List<CountryInfo> items  = new ArrayList<CountryInfo>();

	    @Override
	    public int getCount() {
	        return items.size();
	    }

	    /**
	     * Copies into items rather than keeping the caller's list. Later changes to countries or
	     * to a filter list don't alter what is shown until the next call.
	     */
	    public void setCountries(List<CountryInfo> countries){
	    	items.clear();
	    	items.addAll(countries);
	    }
	    
	    @Override
	    public Object getItem(int pos) {

	        return items.get(pos);
	    }

	    @Override
	    public long getItemId(int pos) {

	        return pos;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        if (convertView == null) {
	        	convertView = View.inflate(context, R.layout.layout99, null);
	        	// The listener is attached once per inflated row and reads the position from the
	        	// tag at tap time, because recycled rows are rebound to other positions.
	        	convertView.findViewById(R.id.layout_country_item).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						
						listener.onCountrySelected(items.get(pos).countryCode);
						dismissDialog();
					}
	
	        	});
	        }
	        ((TextView)ViewFinder.findView(convertView, R.id.tv_country_name)).setText(items.get(position).countryId);
	        ((TextView)ViewFinder.findView(convertView, R.id.tv_country_code)).setText(String.format(
	        		ResourceHelper.getStringById(R.string.b15), items.get(position).countryCode));
	        
	        // Re-tagged on every bind. For example, a row first shown at position 0 and reused for
	        // position 12 must report items.get(12) when tapped.
	        ViewFinder.findView(convertView, R.id.layout_country_item).setTag(position);

	        return convertView;
	    }
	}
	
	public interface CountrySelectListener{
		public void onCountrySelected(String countryCode);
	}
	
}
