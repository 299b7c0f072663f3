/*
 * Picks a delivery carrier from a list read from the asset delivery.txt and hands its name and
 * code back to the caller with RESULT_OK. Each entry becomes a SortModel with a section label, and
 * the list is sorted with PinyinComparator. Touching a letter on the SideBar jumps to the first
 * row of that section. Typing in the filter box rebuilds the shown rows from fullList on every
 * change.
 */
package com.sellerio.shop.home.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellerio.shop.R;
import com.sellerio.shop.home.model.DeliveryBean;
import com.sellerio.shop.util.FileUtils;
import com.sellerio.shop.util.JsonUtils;
import com.sellerio.shop.view.sortlistview.CharacterParser;
import com.sellerio.shop.view.sortlistview.PinyinComparator;
import com.sellerio.shop.view.sortlistview.SideBar;
import com.sellerio.shop.view.sortlistview.SortAdapter;
import com.sellerio.shop.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 物流列表页
 */
public class SortlistActivity extends Activity {
	private RelativeLayout backLayout;
	private ListView listView;
	private SideBar sideBar;
	private TextView dialogText;
	private SortAdapter adapter;
	private EditText filterEdit;
	private CharacterParser characterParser;
	/**
	 * sortList feeds the adapter at start. fullList holds the same SortModel objects and is the
	 * source every filter pass searches.
	 */
	private List<SortModel> sortList;
	private List<SortModel> fullList;

	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sortlist);
		initView();
	}
	
	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection gives -1 when no row has that letter, and the list then
				// stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
		    		listView.setSelection(position);
				}
			}
		});
		backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SortlistActivity.this.finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// The result Intent carries "name" and "code", the two extras FillTrackActivity
				// reads in onActivityResult.
				Intent intent = new Intent(SortlistActivity.this, FillTrackActivity.class);
				SortModel model = (SortModel)adapter.getItem(position);
				intent.putExtra("name", model.getName());
				intent.putExtra("code", model.getCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		sortList = new ArrayList<>();
		fullList = new ArrayList<>();
		String json = FileUtils.readAssetFile(this, "delivery.txt");
		List<DeliveryBean> list = JsonUtils.parseArray(json, DeliveryBean.class);
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setCode(list.get(i).getCode());
			// The first 12 entries of the file go under "常用" whatever their spelling. Later
			// entries take the upper-cased first letter of their spelling: a spelling starting
			// with "y" files under "Y", and one not starting with A to Z files under "#".
			String firstCharacter = characterParser.getSpelling(list.get(i).getName()).substring(0,1).toUpperCase();
			if (i < 12) {
				sortModel.setSortLetters("常用");
			} else if (firstCharacter.matches("[A-Z]")) {
				sortModel.setSortLetters(firstCharacter.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortList.add(sortModel);
			fullList.add(sortModel);
		}


		adapter = new SortAdapter(this, sortList);
		// sortList is sorted in place after the adapter receives it and before it is attached to
		// the ListView.
		Collections.sort(sortList, pinyinComparator);
		listView.setAdapter(adapter);

		filterEdit = (EditText) findViewById(R.id.filter_edit);
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void filterData(String filterStr) {
		List<SortModel> filterDataList = new ArrayList<SortModel>();
		// With an empty filter, fullList itself is passed on, so the sort below reorders fullList
		// in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDataList = fullList;
		} else {
			filterDataList.clear();
			for (SortModel sortModel : fullList) {
				String name = sortModel.getName();
				// A row matches when its name contains the text anywhere or its spelling starts
				// with it. startsWith is case sensitive, so "s" matches a spelling starting with
				// "s" but not one starting with "S".
				if (name.indexOf(filterStr) != -1 || characterParser.getSpelling(name).startsWith(filterStr)) {
					filterDataList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDataList, pinyinComparator);
		adapter.updateListView(filterDataList);
	}
}
