package com.melnetor.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.util.Downloader;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Stands in for the resource shop (Router path "shop"): one button per package of the
 * packageCategoryId extra (for templates, of the cellnumber extra's photo count), from the
 * recommend presenter's source. A tap downloads the package and posts it as new (action 1); a
 * tap on a downloaded one posts it for use (action 2) and closes the shop.
 */
@com.melnetor.selfie.route.Activity(path = "shop")
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int category = getIntent().getIntExtra("packageCategoryId", 0);
        int cellNumber = getIntent().getIntExtra("cellnumber", 0);
        for (final ShopResourcePackageV2 info : ShopResourceRecommendPresenter.getResources(category)) {
            if (category == 9 && TemplateCollageCategory.getCellCountFromTitle(info.getTitle()) != cellNumber) {
                continue;
            }
            Button button = new Button(this);
            button.setText(info.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackageClick(info);
                }
            });
            list.addView(button);
        }
        setContentView(list);
    }

    private void onPackageClick(final ShopResourcePackageV2 info) {
        final ResourceInfo resource = info.getResourceInfo();
        String path = ResourceUtil.getResourceLocalPath(info);
        if (new File(path).exists()) {
            EventBus.getDefault().post(new ResourceInfo(resource.getCategory(), info.getTitle()).setAction(ResourceInfo.ACTION_RESOURCE_USE));
            finish();
            return;
        }
        new Downloader().downloadResource(this, new Downloader.ResourceDownloadListener() {
            @Override
            public void onDownloadSucceed() {
                ResourceOrder.add(resource.getShopType(), resource.getCategory(), info.getTitle());
                EventBus.getDefault().post(new ResourceInfo(resource.getCategory(), info.getTitle()).setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
            }

            @Override
            public void onDownloadFailed(String strErr) {
            }

            @Override
            public void onDownloading(int process) {
            }
        }, info.getPackageurl(), path + ".zip");
    }
}
