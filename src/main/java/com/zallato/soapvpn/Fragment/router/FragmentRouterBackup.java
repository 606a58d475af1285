/*
 * Shows a menu for the active router whose VPN, Security and WiFi entries each open their own
 * screen. onCreate looks the router up and loads its details: a router of type LOCAL is asked
 * directly through ApiRouterUrl.callInfo, while any other type is fetched from the server through
 * ApiUrl.callRouter by its identifier. On success the activity title becomes the router's name; a
 * rejected reply or a network failure opens the router list instead. The back key opens the router
 * list when more than one router is stored, otherwise it restarts MainActivity.
 */
package com.zallato.soapvpn.Fragment.router;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.Fragment.FragmentRouterList;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view fields are bound from fragment_router in onCreateView.
 */
public class FragmentRouterBackup extends Fragment {
  @BindView(R.id.routerVpn) LinearLayout routerVpn;
  @BindView(R.id.routerSecurity) LinearLayout routerSecurity;
  @BindView(R.id.routerWifi) LinearLayout routerWifi;

  @BindView(R.id.progressBarInclude) View progressBarInclude;

  Unbinder unbinder;

  private final ThisRequest thisRequest = new ThisRequest();
  private final ThisView thisView = new ThisView();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The lookup starts in onCreate, before the layout is inflated; with no active router it opens
    // the router list right away.
    thisRequest.getRouter();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View _view = inflater.inflate(R.layout.fragment_router, container, false);
    unbinder = ButterKnife.bind(this, _view);

    // The soft keyboard starts hidden.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    thisView.setBackEvent(_view);
    // Clicks on the overlay are absorbed so taps do not reach the menu entries beneath it.
    this.progressBarInclude.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("FragmentRouter", "progressBarContainer Prevented Click");
      }
    });

    // Each entry replaces frame_container with its screen and adds the change to the back stack,
    // so back returns to this menu.
    this.routerVpn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v("FragmentRouter", "routerVpn Pushed");
        FragmentRouterVpn fragment = new FragmentRouterVpn();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
      }
    });

    this.routerSecurity.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v("FragmentRouter", "routerSecurity Pushed");
        FragmentRouterSecurity fragment = new FragmentRouterSecurity();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
      }
    });

    this.routerWifi.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.v("FragmentRouter", "routerWifi Pushed");
        FragmentRouterWiFi fragment = new FragmentRouterWiFi();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
      }
    });

    // The root view needs focus to receive the back key handled by setBackEvent.
    _view.setFocusableInTouchMode(true);
    _view.requestFocus();

    return _view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  private class ThisView {
    /**
     * INVISIBLE hides the overlay, and the menu under it becomes reachable again.
     */
    void stopSpinner() {
      progressBarInclude.setVisibility(View.INVISIBLE);
    }

    void openRouterList() {
      Log.i("FragmentRouter", "openRouterList");
      FragmentActivity _fragment_activity = getActivity();
      FragmentRouterList fragment = new FragmentRouterList();
      _fragment_activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
    }

    void setBackEvent(View _view) {
      _view.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              // The count comes from the "router_count" preference: 2 or more opens the list,
              // while 1 or 0 finishes the activity and restarts MainActivity.
              int _router_count = Utils.getInstance(getActivity()).getInt("router_count");

              if (_router_count > 1) {
                thisView.openRouterList();
              } else {
                getActivity().finish();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
              }
              return true;
            }
          }
          return false;
        }
      });
    }
  }

  private class ThisRequest {
    private Map<String, String> activeRouter = null;

    /**
     * The router's "type" entry must be present; only an exact match with Router.Type.LOCAL's
     * string selects the direct LAN request.
     */
    void getRouter() {
      this.activeRouter = Router.getActiveRouter(getActivity());

      if (this.activeRouter == null) {
        Log.e("getRouter", "No active router");
        thisView.openRouterList();
        return;
      }

      if (this.activeRouter.get("type").equals(Router.Type.LOCAL.toString()))
        this.routerGetInfo();
      else
        this.serverGetRouter();
    }

    private void routerGetInfo() {
      Log.i("FragmentRouter", "routerGetInfo");

      // call to API
      ApiRouterUrl.callInfo(getActivity()).enqueue(new Callback<RouterInfoModel>() {
          @Override
          public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
              // Nothing is left to update once the user has left this screen.
              if (getActivity() == null) return;
              Log.i("api/info", response.toString());
              RouterModelInterface _resource = Router.validateRouterResponse(response, getActivity(), "api/info");
              if (_resource != null) {
                Log.i("api/info", "DONE");
                // The title is taken from Router.router with " (LAN)" appended; a router named
                // "Home" shows "Home (LAN)".
                getActivity().setTitle(Router.router.getName() + " (LAN)");
                _resource.setIdentifier(activeRouter.get("identifier"));
              } else {
                Log.e("api/info", "ERROR");
                thisView.openRouterList();
              }
              thisView.stopSpinner();
          }

          @Override
          public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
            // A network failure sends the user to the router list.
            if (getActivity() == null) return;
            Log.e("api/info", t.getMessage(), t);
            thisView.openRouterList();
         }
      });

    }

    /**
     * The server reply is accepted only when it is successful and has a body; it is not passed
     * through validateRouterResponse, and the title gets no suffix.
     */
    private void serverGetRouter() {

      // call to API
      ApiUrl.callRouter(getActivity(), activeRouter.get("identifier")).enqueue(new Callback<RouterInfoModel>() {
        @Override
        public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
          if (getActivity() == null) return;
          RouterInfoModel _resource = response.body();
          if (response.isSuccessful() && _resource != null) {
            Log.i("[SERVER] 1 /router/<id>", response.toString());
            Log.i("[SERVER] 2 /router/<id>", _resource.toString());
            getActivity().setTitle(Router.router.getName());
            _resource.setIdentifier(activeRouter.get("identifier"));
          } else {
            Log.e("[SERVER] 3 /router/<id>", response.toString());
            thisView.openRouterList();
          }
          thisView.stopSpinner();
        }

        @Override
        public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
          // The activity check keeps a reply that arrives after leaving this screen from touching
          // it.
          if (getActivity() == null) return;
          Log.e("[SERVER] 4 /router/<id>", t.getMessage(), t);
          thisView.openRouterList();
          thisView.stopSpinner();
        }
      });
    }
  }
}
