/*
 * Lists agent pricing links and lets the user open, copy, edit or delete each one. Row click
 * handlers read the row index back from the clicked view's tag and copy that row's position and id
 * into adapter fields. The update dialog, the two network requests and handleResponse then read
 * those fields. Values typed into the dialog are also held in fields until a success reply
 * arrives. At that point handleResponse parses the three prices with Double.parseDouble and writes
 * them into the row, while a successful delete removes the row at the stored position.
 */
package com.zentetor.sdcx.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.Constant;
import com.zentetor.sdcx.entity.AgentPriceBean;
import com.zentetor.sdcx.entity.ReturnInfo;
import com.zentetor.sdcx.net.DialogCallback;
import com.zentetor.sdcx.net.HttpErrorCallback;
import com.zentetor.sdcx.net.SysConfig;
import com.zentetor.sdcx.ui.AgentQueryActivity;
import com.zentetor.sdcx.utils.Utils;
import com.zentetor.sdcx.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AllLinksAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Starts empty and is replaced by reference in loadData.
     */
    private List<AgentPriceBean> data = new ArrayList<>();
    private String url;
    /**
     * Holds the most recently built update dialog so that handleResponse can dismiss it after a
     * successful edit.
     */
    private  Dialog dialogUpdate;
    private EditText et_priceExtendSimple, et_priceExtendDetail, et_priceExtendYys;
    private EditText et_name;
    /**
     * Text read from the dialog when OK is pressed, kept until handleResponse applies it to the
     * row.
     */
    private String priceExtendSimple, priceExtendDetail, priceExtendYys;
    private String name;
    /**
     * Server id of the row chosen for delete or update; it is sent with the request.
     */
    private long id;
    /**
     * Index of the row chosen for delete or update. It is set by the click handlers and read later
     * by dialogUpdate and handleResponse, so it names the row last clicked rather than the row
     * being drawn.
     */
    private int position;

    public AllLinksAdapter(Activity context) {
        this.context = context;
        inflater=LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void loadData(List<AgentPriceBean> data){
        if (data!=null){
            this.data=data;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            convertView=inflater.inflate(R.layout.all_links_item,null);
        }

        TextView tv_name=ViewHolder.get(convertView,R.id.tv_name);
        TextView tv_priceExtendDetail=ViewHolder.get(convertView,R.id.tv_priceExtendDetail);
        TextView tv_priceExtendSimple=ViewHolder.get(convertView,R.id.tv_priceExtendSimple);
        TextView tv_priceExtendYys=ViewHolder.get(convertView,R.id.tv_priceExtendYys);

        LinearLayout ll_qr=ViewHolder.get(convertView,R.id.ll_qr);
        LinearLayout ll_url=ViewHolder.get(convertView,R.id.ll_url);
        RelativeLayout rl_update=ViewHolder.get(convertView,R.id.rl_update);
        TextView tv_delete=ViewHolder.get(convertView,R.id.tv_delete);

        AgentPriceBean bean=data.get(position);
        tv_name.setText(bean.getName());
        tv_priceExtendDetail.setText(bean.getPriceExtendDetail()+"");
        tv_priceExtendSimple.setText(bean.getPriceExtendSimple()+"");
        tv_priceExtendYys.setText(bean.getPriceExtendYys()+"");

        // The row index is stored as a tag and read back in the click handler; it is rewritten on
        // every bind so a recycled view points at its current row.
        ll_qr.setTag(position);
        ll_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int postion= Integer.parseInt(view.getTag().toString());
                AgentPriceBean bean = data.get(postion);
                url = bean.getUrl();
                // Opens the query screen only when the row has a URL, handing the URL over through
                // the shared Constant.url field rather than the intent.
                if(!TextUtils.isEmpty(url)){
                    Constant.url=url;
                    context.startActivity(new Intent(context, AgentQueryActivity.class));
                }
            }
        });


        ll_url.setTag(position);
        ll_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int postion= Integer.parseInt(view.getTag().toString());
                AgentPriceBean bean = data.get(postion);
                url=bean.getUrl();
                // Puts the row's URL on the system clipboard as plain text and then shows a
                // success toast.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", url);
                clipboard.setPrimaryClip(clip);
                Utils.toastMSG(context,"复制成功");
            }
        });

        tv_delete.setTag(position);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Stores the index and id in fields because the delete reply handler uses the index
               // to remove the row and the request uses the id.
               AllLinksAdapter.this.position= Integer.parseInt(view.getTag().toString());
                AgentPriceBean bean = data.get(AllLinksAdapter.this.position);
                id=bean.getId();
                agent_delete();
            }
        });

        rl_update.setTag(position);
        rl_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Index and id are stored before dialogUpdate runs because the dialog prefill and
                 // the later update request both read them from fields.
                 AllLinksAdapter.this.position= Integer.parseInt(view.getTag().toString());
                AgentPriceBean bean = data.get(AllLinksAdapter.this.position);
                id=bean.getId();
                dialogUpdate();
            }
        });
        return convertView;

    }

    //弹出修改定价Dialog
    public void dialogUpdate() {
        // Builds a new dialog on each call; with cancelable off, back presses do not close it, so
        // only the two buttons do.
        dialogUpdate = new Dialog(context, R.style.MyDialog);
        dialogUpdate.setCancelable(false);
        View contentView = View.inflate(context, R.layout.dialog_update_price, null);
        Button btn_cancal = (Button) contentView.findViewById(R.id.btn_cancal);
        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        et_name=(EditText) contentView.findViewById(R.id.et_name);
        et_priceExtendDetail = (EditText) contentView.findViewById(R.id.et_priceExtendDetail);
        et_priceExtendSimple = (EditText) contentView.findViewById(R.id.et_priceExtendSimple);
        et_priceExtendYys = (EditText) contentView.findViewById(R.id.et_priceExtendYys);
        // Prefills the inputs from the row at the stored position, turning each price into text
        // with +"".
        et_name.setText(data.get(position).getName());
        et_priceExtendDetail.setText(data.get(position).getPriceExtendDetail()+"");
        et_priceExtendSimple.setText(data.get(position).getPriceExtendSimple()+"");
        et_priceExtendYys.setText(data.get(position).getPriceExtendYys()+"");
        btn_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpdate.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceExtendSimple = et_priceExtendSimple.getText().toString();
                priceExtendDetail = et_priceExtendDetail.getText().toString();
                priceExtendYys = et_priceExtendYys.getText().toString();
                name = et_name.getText().toString();
                // Checks the fields in the order name, detail, simple, priceExtendYys and toasts
                // for the first empty one; the request is sent only when all four are filled.
                if (TextUtils.isEmpty(name)) {
                    Utils.toastMSG(context, "请输入链接名称");
                }else if (TextUtils.isEmpty(priceExtendDetail)) {
                    Utils.toastMSG(context, "请输入详版定价");
                } else if (TextUtils.isEmpty(priceExtendSimple)) {
                    Utils.toastMSG(context, "请输入简版定价");
                } else if (TextUtils.isEmpty(priceExtendYys)) {
                    Utils.toastMSG(context, "请输入运营商定价");
                } else {
                   // The dialog stays open during the request and is dismissed in handleResponse
                   // after a success reply.
                   agent_updateAgentExtend();
                }
            }
        });
        dialogUpdate.setContentView(contentView);
        dialogUpdate.show();
    }
    /**
     * 删除
     */
    public void agent_delete() {
        // The id is appended as a path segment, so id 42 gives the agent/delete URL followed by
        // /42.
        String url= SysConfig.getURL("agent/delete")+"/"+id;
        // Tagging the request with this adapter lets OkGo find or cancel it by that tag.
        OkGo.<String>get(url)
                .tag(this)
                .execute(new DialogCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        // The tag string 删除 selects the delete branch in handleResponse.
                        handleResponse(t, call, response,"删除");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Lets DialogCallback run its own error handling before HttpErrorCallback
                        // handles the failure.
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call,response,e);
                    }
                });
    }

    /**
     * 修改简版定价 详版定价 运营商定价
     */
    public void agent_updateAgentExtend() {
        // Posts the id and the four values captured on OK as form parameters.
        String url= SysConfig.getURL("agent/updateAgentExtend");
        OkGo.<String>post(url)
                .tag(this)
                .params("id",id+"")
                .params("priceExtendSimple",priceExtendSimple)
                .params("priceExtendDetail",priceExtendDetail)
                .params("priceExtendYys",priceExtendYys)
                .params("name",name)
                .execute(new DialogCallback<String>(context, String.class) {
                    @Override
                    public void onSuccess(String t, Call call, Response response) {
                        handleResponse(t, call, response,"修改");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        HttpErrorCallback.handleError(call,response,e);
                    }
                });
    }

    /**
     * 接收成功返回报文
     */
    protected <T> void handleResponse(T body, Call call, Response response,String tag) {
        // Parses the body as ReturnInfo; only a type of success changes the list, and otherwise a
        // non-empty content string is shown as a toast.
        Gson gson = new Gson();
        ReturnInfo returnInfo=gson.fromJson((String) body,ReturnInfo.class);
        if ("success".equals(returnInfo.getType())) {
            // These tag strings match the ones passed by agent_delete and agent_updateAgentExtend.
            if (tag.equals("删除")){
                // Removes the row at the stored position, so position must still refer to the
                // clicked row when the reply arrives.
                data.remove(position);
                notifyDataSetChanged();
                Utils.toastMSG(context,"删除成功");
            }else if (tag.equals("修改")){
                if(dialogUpdate!=null){
                    dialogUpdate.dismiss();
                }
                AgentPriceBean bean=data.get(position);
                bean.setName(name);
                // The edited price text is parsed only here, so "19.9" becomes 19.9. The bean is
                // changed in place, and data.set puts the same object back at its index.
                bean.setPriceExtendSimple(Double.parseDouble(priceExtendSimple));
                bean.setPriceExtendDetail(Double.parseDouble(priceExtendDetail));
                bean.setPriceExtendYys(Double.parseDouble(priceExtendYys));
                data.set(position,bean);
                notifyDataSetChanged();
                Utils.toastMSG(context,"修改成功");
            }
        } else if (!TextUtils.isEmpty((String) returnInfo.getContent())) {
            Utils.toastMSG(context,(String) returnInfo.getContent());
        }
    }
}
