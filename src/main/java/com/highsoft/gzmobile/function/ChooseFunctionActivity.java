/*
 * Shows the functions that FunctionItemService.select("Y") returns in a three-column grid and lets
 * the user tap cells to mark them. On commit, the marked ids are passed to batchUpdate with "N"
 * and the screen closes. Two lists are shared with the adapter: funIdList holds the ids marked so
 * far, and isNormalState holds one flag per grid position, true for unmarked. Both lists must be
 * handed to the adapter before notifyDataSetChanged redraws the grid.
 */
package com.highsoft.gzmobile.function;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.HeaderFooterActivity;
import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.entity.FunctionItemEntity;
import com.highsoft.gzmobile.service.FunctionItemService;

import java.util.ArrayList;
import java.util.List;

public class ChooseFunctionActivity extends HeaderFooterActivity {

    private LinearLayout noHaveLayout; //没有常用功能的布局
    private List<FunctionItemEntity> funList;
    private FunctionAdapter adapter;
    private Button commit;
    private int itemWidth = 0;
    private FunctionItemService funService;
    private List<String> funIdList;
    private List<Boolean> isNormalState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContainedHeader(false);
        this.setContentView(R.layout.choose_function);

        noHaveLayout = (LinearLayout) findViewById(R.id.noUseLayout);
        // The empty-state layout starts visible and is hidden further down only when the service
        // returns at least one function.
        noHaveLayout.setVisibility(View.VISIBLE);

        this.funIdList = new ArrayList<String>();
        this.isNormalState = new ArrayList<Boolean>();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width minus 54 px, split three ways with integer division; a 1080 px screen gives
        // (1080 - 54) / 3 = 342.
        itemWidth = (windowManager.getDefaultDisplay().getWidth() - 54) / 3;

        GridView gridView = (GridView) this.findViewById(R.id.GridView1);
        commit = (Button) this.findViewById(R.id.commit);
        adapter = new FunctionAdapter(this);
        funService = new FunctionItemService(this);

        funList = funService.select("Y");

        adapter.setFunList(funList);

        if (funList != null && funList.size() > 0) {
            noHaveLayout.setVisibility(View.GONE);

            // One true flag per loaded function keeps isNormalState index-aligned with the grid
            // positions, which the click handler later updates by position.
            for (int i = 0; i < funList.size(); i++) {
                isNormalState.add(true);
            }
        } else {
            noHaveLayout.setVisibility(View.VISIBLE);
        }
        adapter.setIsNormalState(isNormalState);
        gridView.setAdapter(adapter);
        // 刷新界面
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 切换功能的选中状态
                FunctionItemEntity funEntity = (FunctionItemEntity) view.getTag();

                // The cast requires each cell view to carry its FunctionItemEntity as its tag.
                String funId = funEntity.getFunId();

                // Tapping a cell toggles it: a second tap on the same function removes its id and
                // restores the normal flag at that position.
                if (funIdList.contains(funId)) {
                    funIdList.remove(funId);
                    isNormalState.set(position, true);
                } else {
                    funIdList.add(funId);
                    isNormalState.set(position, false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        commit.setOnClickListener(commitListener);
    }

    /**
     * Sends the ids marked in this session to batchUpdate with "N", reloads the "Y" list into the
     * adapter and then closes the screen with finish().
     */
    private View.OnClickListener commitListener = new View.OnClickListener() {
        public void onClick(View v) {
            funService.batchUpdate(funIdList, "N");
            funList = funService.select("Y");
            adapter.setFunList(funList);

            // The service result is checked for null before its size is read.
            if (funList != null) {
                for (int i = 0; i < funList.size(); i++) {
                    isNormalState.add(true);
                }
            }
            adapter.setIsNormalState(isNormalState);
            adapter.notifyDataSetChanged();

            finish();
        }
    };

}
