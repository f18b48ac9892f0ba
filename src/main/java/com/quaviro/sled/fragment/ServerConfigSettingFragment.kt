/*
 * Lets the user enter or scan a server configuration address, test it and then save it. The single
 * test_view button has two modes, chosen by its label. In test mode, test() fetches the
 * configuration on an IO thread, probes each service address it lists and streams progress into
 * result_view. When the test completes and the input is unchanged, the label becomes save, and the
 * next click runs save() to persist the fetched address and model. Editing the input resets the
 * label to test mode.
 */
package com.quaviro.sled.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quaviro.sled.BaseApplication
import com.quaviro.sled.atcompile.ATCompileUtil
import com.quaviro.sled.common.R
import com.quaviro.sled.exception.CustomException
import com.quaviro.sled.http.CommonService
import com.quaviro.sled.httpclient.HttpRequestClient
import com.quaviro.sled.model.ServerConfigModel
import com.quaviro.sled.util.ServerConfigManager
import com.quaviro.sled.util.TelnetClientUtil
import com.quaviro.sled.util.UITools
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import rx.extension.RxHelper

class ServerConfigSettingFragment : CMBaseFragment() {
    /**
     * Holds the address and the model of the last fetch so save() can persist them.
     */
    var tmpServerConfigModel: ServerConfigModel? = null
    var tmpServerConfigUrl: String? = null
    /**
     * Kept so onDestroyView can stop a running test; only the most recent test is tracked.
     */
    private var testDisposable: Disposable? = null
    override fun onCreateView2(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.server_config_setting_fragment, null)
    }

    override fun initViews() {
        super.initViews()
        // Shows the saved address, falling back to the compile-time default when none is saved;
        // selectAll lets the first keystroke replace it.
        this.requireView().findViewById<EditText>(R.id.input_view).setText(ServerConfigManager.getServerConfigUrl())
        if (TextUtils.isEmpty(this.requireView().findViewById<EditText>(R.id.input_view).text)) {
            this.requireView().findViewById<EditText>(R.id.input_view).setText(ATCompileUtil.SERVER_CONFIG_URL)
        }
        this.requireView().findViewById<EditText>(R.id.input_view).selectAll()
        setTestViewStatus()

    }
    override fun initListeners() {
        super.initListeners()

        this.requireView().findViewById<ImageView>(R.id.back_view).setOnClickListener({
            this.finish()

        })
        this.requireView().findViewById<EditText>(R.id.input_view).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Any edit re-checks whether testing is possible and forces test mode, since an
                // earlier test no longer matches the text.
                setTestViewStatus()
                requireView().findViewById<TextView>(R.id.test_view).setText(R.string.test_once)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The button tests the address first; after a successful test it saves.
        this.requireView().findViewById<TextView>(R.id.test_view).setOnClickListener({

            // The mode is read from the visible label, so this comparison must use the same string
            // resource that is set for test mode.
            if(requireView().findViewById<TextView>(R.id.test_view).text == UITools.getString(R.string.test_once)){
                this.test()
            }
            else {
                this.save()
            }
        })

        this.requireView().findViewById<ImageView>(R.id.scan_view).setOnClickListener(
                ScanViewClickListener(
                        this
                )
        )

    }

    fun setTestViewStatus(){
        var testView = this.requireView().findViewById<TextView>(R.id.test_view)
        var inputView = this.requireView().findViewById<EditText>(R.id.input_view)
        // The button is enabled only while the input is non-empty.
        testView.isEnabled = !TextUtils.isEmpty(inputView.text)
    }

    fun test(){
        var resultView = this.requireView().findViewById<TextView>(R.id.result_view)
        resultView.text = ""
        var inputView = this.requireView().findViewById<EditText>(R.id.input_view)
        var url = inputView.text.toString()
        // Keeps the raw input before any prefix is added, for the comparison in the completion
        // callback.
        val testedText = url
        if(TextUtils.isEmpty(url)){
            BaseApplication.Instance.postToast("请填写服务器地址", Toast.LENGTH_SHORT)
        }
        else {
            if(!HttpRequestClient.isStartWithHTTP(url))
                url = "http://$url"
            testDisposable = Observable.create<String> { subscriber ->
                if (subscriber.isDisposed) {
                    // Emits nothing if the subscription was already disposed.
                    return@create
                }
                subscriber.onNext("正在获取服务器配置\n")
                // Any exception thrown inside create, including the ones below, ends the stream in
                // the error callback, so later checks and onComplete do not run.
                var result = RxHelper.getNextFirstResult(CommonService.serverConfig(url))
                if (result.data == null) {
                    throw CustomException("服务器数据返回有误!")
                }
                val serverConfigModel = result.data as ServerConfigModel
                tmpServerConfigModel = serverConfigModel
                // These are set before the address checks, so they may hold a model whose checks
                // then failed; save is reachable only after onComplete.
                tmpServerConfigUrl = url
                val props = ServerConfigModel::class.memberProperties
                // Reads the named address property and reports whether its host:port is reachable.
                @Suppress("UNCHECKED_CAST")
                fun Any.checkServerUri(displayName: String, propName: String, isRequired: Boolean = true) = {
                    val url = (props.find { it.name == propName } as? KProperty1<Any, *>)?.let {
                        it.isAccessible = true
                        it.get(this) as? String
                    }
                    if (url == null) {
                        // A null required address aborts the test with an error; a null optional
                        // one is skipped silently.
                        if (isRequired) {
                            throw CustomException("${propName}地址为空!")
                        }
                    } else {
                        val usefulUrl = if (!HttpRequestClient.isStartWithHTTP(url)) {
                            "http://$url"
                        } else {
                            url
                        }
                        val telnetClient = TelnetClientUtil(usefulUrl)
                        subscriber.onNext("连接$displayName ${telnetClient.host}:${telnetClient.port}")
                        // Progress is emitted in two chunks, first the host and port and then the
                        // outcome of telnet(), so each line builds up in result_view.
                        val status = telnetClient.telnet()
                        subscriber.onNext(" ${if (status) "成功" else "失败"}\n")
                    }
                }

                serverConfigModel.checkServerUri("sso", "ssoUri")()
                serverConfigModel.checkServerUri("emb", "embTcpUri")()
                serverConfigModel.checkServerUri("uam", "uamUri")()
                serverConfigModel.checkServerUri("uamApi", "uamApiUri")()
                serverConfigModel.checkServerUri("blog", "blogUri", ATCompileUtil.MICROBLOG_ENABLED)()
                serverConfigModel.checkServerUri("store", "storeUri")()
                serverConfigModel.checkServerUri("todo", "toDoUri", false)()
                serverConfigModel.checkServerUri("locationShare", "locationShareUri", false)()
                subscriber.onComplete()
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        var text = requireView().findViewById<TextView>(R.id.result_view).text.toString()
                        // A chunk that is only a newline is dropped while the view is blank, so
                        // the output never starts with an empty line.
                        if (!text.isBlank() || "\n" != it) {
                            text += it
                            requireView().findViewById<TextView>(R.id.result_view).text = text
                        }
                    }, {
                        it.printStackTrace()
                        // Appends the error message after the progress text instead of replacing
                        // it.
                        requireView().findViewById<TextView>(R.id.result_view).text = requireView().findViewById<TextView>(R.id.result_view).text.toString() + "\nerror:${it.message}"

                    }, {
                        // Switches to save mode only if the field still holds the tested text; an
                        // edit made during the test leaves the button in test mode.
                        if (requireView().findViewById<EditText>(R.id.input_view).text.toString() == testedText) {
                            requireView().findViewById<TextView>(R.id.test_view).setText(R.string.save)
                        }

                    })
        }
    }

    fun save() {
        // Persists whatever the last test fetched; nothing is re-read from the input field.
        ServerConfigManager.saveServerConfigUrl(tmpServerConfigUrl)
        ServerConfigManager.saveServerConfigModel(tmpServerConfigModel)
        BaseApplication.Instance.postToast(R.string.save_success, Toast.LENGTH_LONG)
        this.finish()
    }

    override fun onDestroyView() {
        // Stops the running test so its callbacks do not call requireView after the view is gone,
        // which would throw.
        testDisposable?.dispose()
        super.onDestroyView()
    }


}
