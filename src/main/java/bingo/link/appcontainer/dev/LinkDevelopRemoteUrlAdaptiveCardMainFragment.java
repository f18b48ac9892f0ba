/*
 * Lists the remote Adaptive Card URLs the developer has used, stored in a DBFlow table through the
 * data provider the constructor installs. Picking an address opens the host fragment with that
 * address as the "url" extra, which the host reads when its view is created.
 */
package bingo.link.appcontainer.dev;

import android.content.Intent;

import bingo.link.appcontainer.NormalAppContainerActivity;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryMainFragment;
import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryDataProvider;
import com.quaviro.app.develop.data.IDevelopRemoteUrlHistoryModel;
import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel;
import com.quaviro.sled.model.DRemoteUrlHistoryAdaptiveCardModel_Table;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

public class LinkDevelopRemoteUrlAdaptiveCardMainFragment extends DevelopRemoteUrlHistoryMainFragment {

    public LinkDevelopRemoteUrlAdaptiveCardMainFragment() {

        // Set in the constructor so the inherited history screen has its provider before any view
        // is built.
        setDataProvider(new AdaptiveCardDataProvider());
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void startRemoteUrlActivity(String address) {
        Intent intent = NormalAppContainerActivity.makeIntent(getContext(), LinkDevelopRemoteUrlAdaptiveCardHostFragment.class);
        intent.putExtra("url", address);
        getContext().startActivity(intent);
    }

    class AdaptiveCardDataProvider implements IDevelopRemoteUrlHistoryDataProvider {

        @Override
        public IDevelopRemoteUrlHistoryModel createInstance() {
            return new DRemoteUrlHistoryAdaptiveCardModel();
        }

        @Override
        public List<IDevelopRemoteUrlHistoryModel> getHistorys() {
            // Copied into a new list because a List of the concrete model is not a List of the
            // interface type.
            List<IDevelopRemoteUrlHistoryModel> result = new ArrayList<IDevelopRemoteUrlHistoryModel>();
            // Newest first: descending by lastUsedDate, capped at 50 rows.
            List<DRemoteUrlHistoryAdaptiveCardModel> data =
                    new Select().
                            from(DRemoteUrlHistoryAdaptiveCardModel.class).
                            orderBy(DRemoteUrlHistoryAdaptiveCardModel_Table.lastUsedDate, false).
                            limit(50).
                            queryList();
            result.addAll(data);
            return result;
        }

        @Override
        public void delete(String url) {
            // Removes every row whose url matches, not just one.
            new Delete().
                    from(DRemoteUrlHistoryAdaptiveCardModel.class)
                    .where(DRemoteUrlHistoryAdaptiveCardModel_Table.url.eq(url))
                    .execute();
        }

        @Override
        public IDevelopRemoteUrlHistoryModel getByUrl(String url) {
            // querySingle returns the first match, or null when no row has this url.
            return (IDevelopRemoteUrlHistoryModel) new Select().
                    from(DRemoteUrlHistoryAdaptiveCardModel.class).
                    where(DRemoteUrlHistoryAdaptiveCardModel_Table.url.eq(url)).
                    querySingle();
        }

        @Override
        public void save(IDevelopRemoteUrlHistoryModel model) {

            // Requires a model from createInstance, because any other
            // IDevelopRemoteUrlHistoryModel makes the cast throw ClassCastException; DBFlow's save
            // inserts or updates the row.
            DRemoteUrlHistoryAdaptiveCardModel emulateModel = (DRemoteUrlHistoryAdaptiveCardModel) model;
            emulateModel.save();
        }
    }
}
