/*
 * Lists the device's notification sounds and lets the user pick one, which is saved and played
 * through RingSettingManager. loadData builds the rows on a computation thread: a spacer, an entry
 * with no uri or ringtone, the ringtones with duplicate titles removed, then another spacer. It
 * then replaces dataList on the main thread and refreshes the RecyclerView that setAdapter
 * prepared. The adapter tells spacers apart by identity with spaceHolder and marks the row whose
 * ringtone equals selected. onPause stops playback, and onDestroyView disposes a load still
 * running.
 */
package com.quaviro.sled.fragment

import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaviro.sled.settings.R
import com.quaviro.sled.util.RingSettingManager
import com.quaviro.sled.util.UnitConverter
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration
import com.quaviro.sled.view.MsgRingSettingItemViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.apache.commons.lang.ObjectUtils

class MsgRingSettingFragment: CMBaseFragment() {
    /**
     * Replaced as a whole by each load; the adapter reads it through this property, so it sees the
     * new list after notifyDataSetChanged.
     */
    var dataList: MutableList<Any> = ArrayList<Any>()
    /**
     * Used as a marker compared with ===, so only this exact instance makes a row a spacer.
     */
    var spaceHolder = Any()
    /**
     * Set during listing to the ringtone whose uri matches the saved setting, and changed later by
     * row clicks.
     */
    var selected: Ringtone? = null
    private var loadDisposable: Disposable? = null

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.msg_ring_setting_fragment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        loadData()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<View>(R.id.back_view).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()

        RingSettingManager.stopRing()
    }

    override fun onDestroyView() {
        // Disposing stops a pending result from calling requireView after the view is gone, which
        // would throw IllegalStateException.
        loadDisposable?.dispose()
        loadDisposable = null
        super.onDestroyView()
    }

    /**
     * Called from loadData on a computation thread. It can also set selected as a side effect.
     */
    fun getRingtoneList(): MutableList<Pair<Uri?, Ringtone?>> {
        val settingUri = RingSettingManager.getRingSetting()

        var resArr = ArrayList<Pair<Uri?, Ringtone?>>()
        var manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_NOTIFICATION)
        val cursor = manager.getCursor()
        // With an empty cursor, max is -1 and the range 0..-1 is empty, so no rows are read.
        val max = cursor.count - 1
        // Linear search through the kept entries. Only the first ringtone with a given title is
        // kept: of two sounds named the same, the second is dropped.
        val isContainSameTitle = { title: String ->
                resArr.find {
                    title == it.second?.getTitle(activity)
                } != null
            }
        for(i in 0..max) {
            var uri = manager.getRingtoneUri(i);
            var ringtone = manager.getRingtone(i);
            if(!isContainSameTitle(ringtone.getTitle(activity))) {
                resArr.add(uri to ringtone)
                // Null-safe comparison. It runs only for kept entries, so the saved sound is not
                // marked if it was dropped as a duplicate title.
                if(ObjectUtils.equals(settingUri, uri))
                    selected = ringtone
            }
        }
        cursor.close()

        return resArr
    }

    fun setAdapter() {

        requireView().findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemViewType(position: Int): Int {
                    var obj = dataList[position]
                    return if(obj === spaceHolder)
                        1
                    else
                        0
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // View type 1 is a spacer holder built from an empty FrameLayout; every other
                    // row shows a ringtone.
                    return (if (viewType == 1) {
                        object : RecyclerView.ViewHolder(FrameLayout(this@MsgRingSettingFragment.context!!)) {}.apply {
                            // Full width; the height is 20dp.
                            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(this@MsgRingSettingFragment.context, 20.0F))
                        }
                    } else {
                        MsgRingSettingItemViewHolder(this@MsgRingSettingFragment.context!!).apply {
                            itemView.setOnClickListener {
                                // Redraws every row, so the mark moves from the old selection to
                                // the new one. The row's uri is saved and then played; the top
                                // entry saves a null uri.
                                selected = this.getModel()
                                notifyDataSetChanged()
                                RingSettingManager.saveRingSetting(getUri())
                                RingSettingManager.playRing(this@MsgRingSettingFragment.context!!)
                            }
                        }
                    }).apply {
                        // Gives ringtone rows full width and wrap height when the holder sets no
                        // layout params of its own.
                        if(itemView.layoutParams == null) {
                            itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }

                override fun getItemCount(): Int {
                    return dataList.size
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // Spacer rows have nothing to bind.
                    if (holder.getItemViewType() != 1) {
                        val dataPair = dataList[position] as Pair<Uri?, Ringtone?>
                        (holder as MsgRingSettingItemViewHolder).run {
                            setUri(dataPair.first)
                            setModel(dataPair.second)
                            // Only the row whose ringtone equals selected shows its mark; the
                            // others stay INVISIBLE, which keeps their layout space.
                            getSelectedView().visibility = if(ObjectUtils.equals(selected, getModel())) View.VISIBLE else View.INVISIBLE
                        }

                    }
                }
            }

            addItemDecoration(LeftPaddingDividerItemDecoration(adapter, 0))
        }

    }

    fun loadData() {
        loadDisposable = Observable.defer {
            val ringtoneList = getRingtoneList()
            // Inserted at index 0, so this entry with no uri and no ringtone sits directly below
            // the first spacer.
            ringtoneList.add(0, null to null)
            val rows = ArrayList<Any>()
            rows.add(spaceHolder)
            rows.addAll(ringtoneList)
            rows.add(spaceHolder)
            // The list is the single vararg element, so the subscriber receives the whole list as
            // one item.
            return@defer Observable.fromArray(rows)
        }.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dataList = it
                // Errors are only printed, and dataList keeps its previous contents.
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
            }, { it.printStackTrace() }, { })
    }

}
