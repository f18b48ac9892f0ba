/*
 * Shows group search results in list rows and builds those results from the local database.
 * searchGroups returns one State per group: with no query it lists the user's own groups,
 * otherwise it takes groups whose own fields match and then adds groups reached through matching
 * member relations, gathering the matched member names on each State. setModel highlights the
 * query either in the group name or, when members matched, in a members line. Tapping the row or
 * avatar opens the group card for the bound State, so setModel must run first.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

public class DGroupSearchViewHolder extends RecyclerView.ViewHolder {

	protected State model;
	protected ImageView photoView;
	protected TextView nameView, memoView, sCodeView;
	protected Context context;

	public DGroupSearchViewHolder(View itemView) {
		super(itemView);
		this.context = itemView.getContext();
		initialize();
	}

	public DGroupSearchViewHolder(Context context) {
		this(LayoutInflater.from(context).inflate(R.layout.contact_group_search_list_item, null));
	}

	protected void initialize() {
		if (this.itemView.getLayoutParams() == null) {
			this.itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		this.itemView.setBackgroundResource(R.drawable.list_item_bg_selector);
		photoView = (ImageView) this.itemView.findViewById(R.id.photo_view);
		nameView = (TextView) this.itemView.findViewById(R.id.name_view);
		memoView = (TextView) this.itemView.findViewById(R.id.memo_view);
		sCodeView = (TextView)this.itemView.findViewById(R.id.scode_view);
		// Avatar and whole row share one listener, so both open the same card.
		photoView.setOnClickListener(gotoCardClickListener);
		this.itemView.setOnClickListener(gotoCardClickListener);
	}

	public void setModel(String searchValue, State model) {
		this.model = model;

		DGroupModel m = model.groupModel;
		nameView.setText(m.getName());

		// Hidden on every bind so a recycled row that showed members for an earlier result does
		// not keep them; only the member-match branch below shows it again.
		memoView.setVisibility(View.GONE);

		// With no query the name stays plain and the memo hidden. A State with no matched members
		// matched by its own fields, so the name is highlighted; otherwise the member names joined
		// by commas, e.g. "Li,Wang" for members Li and Wang, fill the memo string and that text is
		// highlighted instead.
		if (!TextUtils.isEmpty(searchValue)) {
			if(ArrayUtil.isEmpty(model.getIncludeMembers())) {
				nameView.setText(ViewUtil.highlightKeyword(m.getName(), searchValue));
			}else{
				memoView.setVisibility(View.VISIBLE);
				String mBody = UITools.getString(R.string.include_members__,
						ArrayUtil.join(model.getIncludeMembers(), ","));
				memoView.setText(ViewUtil.highlightKeyword(mBody, searchValue));
			}
		}

		ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_GROUP, m.getGroupId(), m.getName());
	}

	/**
	 * Field initialisers run right after super() and before the rest of the constructor, so this
	 * listener exists when initialize attaches it.
	 */
	View.OnClickListener gotoCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
			// The group id is read from the State bound at tap time.
			intent.putExtra("groupId", model.getGroupModel().getGroupId());
			context.startActivity(intent);
		}
	};

	public State getModel() {
		return model;
	}

	/**
	 * Pairs a group with the member names through which it matched a search; the list starts
	 * empty, and stays empty for groups that matched by their own fields or when no query was
	 * given.
	 */
	public static class State {
		DGroupModel groupModel;
		List<String> includeMembers = new ArrayList<String>();

		public State(DGroupModel groupModel) {
			this.groupModel = groupModel;
		}

		public DGroupModel getGroupModel() {
			return groupModel;
		}

		public void setGroupModel(DGroupModel groupModel) {
			this.groupModel = groupModel;
		}

		/**
		 * Returns the backing list itself, so changes a caller makes show up in this State.
		 */
		public List<String> getIncludeMembers() {
			return includeMembers;
		}

		public void addIncludeMembers(String member) {
			includeMembers.add(member);
		}
	}

	/**
	 * Result order is fixed: groups matching by their own fields come first in query order, then
	 * groups reached only through members, in the order their first matching relation appears.
	 */
	public static List<State> searchGroups(String search) {
		List<State> results = new ArrayList<>();
		if (TextUtils.isEmpty(search)) {
			// With no search text, each group from the user's group query becomes a State with no
			// members and no relation lookup is done.
			List<DGroupModel> groupList = DGroupModel.getMyGroupQuery(null, new NameAlias("A"), new NameAlias("B")).queryList();
			for (DGroupModel g : groupList) {
				results.add(new State(g));
			}
		} else {
			List<DGroupModel> groupList = DGroupModel.getDefaultQuery(search).queryList();
			for (DGroupModel g : groupList) {
				results.add(new State(g));
			}

			// One fuzzy LIKE pattern is tried on name, nick name and pinyin name; the conditions
			// are OR-ed, so a match on any one selects the relation.
			String likeValue = SqlUtils.formatFuzzySearch(search);
			ConditionGroup searchConditionGroup = ConditionGroup.clause();
			searchConditionGroup.or(DGroupUserRelationModel_Table.name.like(likeValue));
			searchConditionGroup.or(DGroupUserRelationModel_Table.nickName.like(likeValue));
			searchConditionGroup.or(DGroupUserRelationModel_Table.namePinYin.like(likeValue));

			List<DGroupUserRelationModel> relationModels = new Select().from(DGroupUserRelationModel.class).where(searchConditionGroup).queryList();
			for (DGroupUserRelationModel rel : relationModels) {
				State s = null;
				// Linear scan for a State already holding this relation's group, which keeps each
				// group to a single State however many of its members match.
				for (State st : results) {
					if (st.getGroupModel().getGroupId().equals(rel.getGroupId())) {
						s = st;
						break;
					}
				}
				// A group reached only through a member is loaded by id and kept only if it still
				// exists and the logged-in user belongs to it; otherwise this relation is skipped.
				if (s == null) {
					DGroupModel group = DGroupModel.getById(rel.getGroupId());
					if(group == null
							|| !group.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
						continue;
					s = new State(group);
					results.add(s);
				}

				// The label defaults to the relation's name and switches to the nick name only
				// when that nick name contains the raw search text, case-sensitively; e.g. nick
				// "zs" with search "zs" shows "zs", while a pinyin-only match keeps the name.
				String include = rel.getName();
				if(!TextUtils.isEmpty(rel.getNickName())  && rel.getNickName().contains(search))
					include = rel.getNickName();

				s.addIncludeMembers(include);
			}
		}
		return results;
	}
}
