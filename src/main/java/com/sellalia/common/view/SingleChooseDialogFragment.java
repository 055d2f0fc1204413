/*
 * Shows a dialog without a title bar that lists account entries held by the application singleton,
 * and reports the entry the user taps. The caller builds arguments with createArguments and passes
 * them, with a ChooseClickListener, to newInstance. onCreateView then inflates the layout, styles
 * the window and builds an adapter that picks the stock or the option list from the from_where
 * value. Each row's holder keeps its bound entry. A tap hands that entry to the listener and
 * closes the dialog, while the cancel view only closes it.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

//单选的dialog
public class SingleChooseDialogFragment extends DialogFragment{
    private RecyclerView recyclerView;
    /**
     * Set directly by newInstance, not through the arguments bundle; while it is null, row taps do
     * nothing and the dialog stays open.
     */
    public ChooseClickListener chooseClickListener;

    public interface ChooseClickListener {
        void onChoose(AccountInfo.StockHolderInfo info);
    }

    public static SingleChooseDialogFragment newInstance(Bundle bundle, ChooseClickListener chooseClickListener) {
        SingleChooseDialogFragment fragment = new SingleChooseDialogFragment();
        fragment.setArguments(bundle);
        fragment.chooseClickListener = chooseClickListener;
        return fragment;
    }

    /**
     * The key written here must match the one read in loadAccounts; "from_gp" selects the stock
     * list, and any other value, null included, selects the option list.
     */
    public static Bundle createArguments(String from_where) {
        Bundle bundle = new Bundle();
        bundle.putString("from_where", from_where);
        return bundle;
    }

    /**
     * Called from onCreateView before the view is returned; a failure is only logged, so view
     * creation goes on with the default window styling.
     */
    private void initDialogWindow(){
        try{
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_single_dialog, container, false);
        initDialogWindow();
        initViews(mRoot);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Runs on every resume, after the dialog window exists, and sets it to 750 by 800
            // pixels each time; errors are only logged.
            getDialog().getWindow().setLayout(750, 800);
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    private void initViews(View mRoot) {
        mRoot.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = mRoot.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(mRoot.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The adapter fills its list in its constructor, so the arguments must already be set when
        // the view is created.
        recyclerView.setAdapter(new MySingleChooseAdapter(getActivity()));
    }

    private class MySingleChooseAdapter extends RecyclerView.Adapter<SingleViewHolder>{
        /**
         * Starts empty and stays empty when the fragment has no arguments, which gives zero rows.
         */
        List<AccountInfo.StockHolderInfo> stockHolders = new ArrayList<>();

        private final Context context;
        public MySingleChooseAdapter(Context context){
            this.context = context;
            loadAccounts();
            notifyDataSetChanged();
        }

        /**
         * Assigns the application's own list object, not a copy, so the rows show that list as it
         * stands when each row is bound.
         */
        private void loadAccounts(){
            Bundle bundle = getArguments();
            if(bundle != null){
                    QlMobileApp myAccountInfo = QlMobileApp.getInstance();
                    String from_where = bundle.getString("from_where");
                    if("from_gp".equals(from_where)){//股票
                        stockHolders = myAccountInfo.gpAccountInfo.gdzhList;
                    }else{//期权
                        stockHolders = myAccountInfo.qqAccountInfo.gdzhList;
                    }
                }
        }

        @Override
        public void onBindViewHolder(SingleViewHolder holder, int position) {
            final AccountInfo.StockHolderInfo bean = stockHolders.get(position);
            holder.bind(bean);
        }

        @Override
        public int getItemCount() {
            return stockHolders.size();
        }

        @NonNull
        @Override
        public SingleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SingleViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.fragment_single_choose_item,parent,false));
        }
    }

    private class SingleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView itemText;
        private AccountInfo.StockHolderInfo stockHolderInfo;

        public SingleViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.tv_single_choose_item);
            itemText.setOnClickListener(this);
        }

        /**
         * The row text is the market name, then the gdzh value, then a fixed label only when
         * mainflag is true; otherwise the text ends with a trailing space.
         */
        public void bind(AccountInfo.StockHolderInfo stockHolderInfo){
            this.stockHolderInfo = stockHolderInfo;
            String jies = KcbCybUtil.market2Name(stockHolderInfo.jysc);
            itemText.setText(String.format("%s %s %s", jies, stockHolderInfo.gdzh, stockHolderInfo.mainflag? "主账号" : ""));
        }

        @Override
        public void onClick(View v) {
            // Both checks are needed because a holder can be clicked before bind has run or when
            // no listener was given; only then is the choice reported and the dialog dismissed.
            if(chooseClickListener != null && this.stockHolderInfo != null){
                chooseClickListener.onChoose(stockHolderInfo);
                dismiss();
            }
        }
    }
}
