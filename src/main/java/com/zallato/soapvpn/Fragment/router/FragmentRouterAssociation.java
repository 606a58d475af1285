/*
 * Shows a form that either initializes the active router (email, password and confirmation) or
 * associates with an already initialized one (password only); the router's "init" entry picks the
 * mode in onCreateView. Submitting validates the fields, then ThisRequest posts the trimmed
 * password; a validated 200 reply leads to getRouter, which records the router in preferences as
 * initialized and fetches its info. A successful info reply replaces the screen with
 * FragmentRouterVpn. ThisView shows a click-absorbing spinner overlay while requests run, and the
 * back key on any wired view finishes the activity and restarts MainActivity.
 */
package com.zallato.soapvpn.Fragment.router;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.Fragment.AbstractFragment;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view fields are assigned by ButterKnife.bind in onCreateView, so they are only usable from
 * then on.
 */
public class FragmentRouterAssociation extends AbstractFragment {
		@BindView(R.id.router_admin_email_layout) TextInputLayout router_admin_email_layout;
		@BindView(R.id.router_admin_password_layout) TextInputLayout router_admin_password_layout;
		@BindView(R.id.router_admin_password_confirmation_layout) TextInputLayout router_admin_password_confirmation_layout;

		@BindView(R.id.router_admin_email) EditText router_admin_email;
		@BindView(R.id.router_admin_password) EditText router_admin_password;
		@BindView(R.id.router_admin_password_confirmation) EditText router_admin_password_confirmation;

		@BindView(R.id.router_admin_submit) Button router_admin_submit;

		@BindView(R.id.progressBarInclude) View progressBarInclude;

		/**
		 * This is the active router map loaded in onCreateView; after a successful association it
		 * is passed to getRouter.
		 */
		Map<String, String> router;
		/**
		 * Both helpers are inner classes, so they read this fragment's bound views and the router
		 * field directly.
		 */
		ThisRequest thisRequest = new ThisRequest();
		ThisView thisView = new ThisView();
		/**
		 * These are the container rows for email and confirmation, hidden in association mode.
		 */
		@BindView(R.id.routerAdminEmail) LinearLayout routerAdminEmail;
		@BindView(R.id.routerAdminPasswordConfirmation) LinearLayout routerAdminPasswordConfirmation;
		Unbinder unbinder;

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View _view = inflater.inflate(R.layout.fragment_router_association, container, false);
				unbinder = ButterKnife.bind(this, _view);
				final FragmentActivity myActivity = getMyActivity();
				// The soft keyboard starts hidden even though the form has text fields.
				myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

				this.router = Router.getActiveRouter(this.getMyActivity());


				// With no active router, goBack leaves for MainActivity and the view is returned
				// with no listeners attached.
				if (this.router == null) {
						Log.e("RouterAssociation", "Active Router is null");
						thisView.goBack();
						return _view;
				} else
						Log.i("RouterAssociation", "this.router=" + this.router.toString());

				// The map must hold an "init" entry; "1" selects initialization, and any other
				// value selects association with a router that is already set up.
				if (this.router.get("init").equals("1")) {
						myActivity.setTitle("Router Initialization");

						// get end-user data
						String router_admin_email_string = Utils.getInstance(this.getMyActivity()).getString("pref_email");

						// events
						thisView.setBackEvent(router_admin_email);
						thisView.setBackEvent(router_admin_password_confirmation);
						this.router_admin_email.addTextChangedListener(new RouterAssociationTextWatcher(router_admin_email, router_admin_email_layout, null));
						// The password field is passed as the compare target, so each edit of the
						// confirmation re-checks that the two match.
						this.router_admin_password_confirmation.addTextChangedListener(new RouterAssociationTextWatcher(router_admin_password_confirmation, router_admin_password_confirmation_layout, router_admin_password));

						this.router_admin_submit.setText(R.string.initialize);

						// general
						this.router_admin_email.setText(router_admin_email_string);
						// Setting the input type replaces the one from the layout, so the email
						// class is given again with the no-suggestions flag.
						this.router_admin_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						// The checks run in order email, password, confirmation; the first failure
						// shows its error, focuses that field and stops. Only when all pass is the
						// trimmed password posted with initialization set to true.
						this.router_admin_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										Log.i("ROUTER", "Clicked on Initialize Button");
										if (!validateEmail(router_admin_email, router_admin_email_layout))
												return;

										if (!validatePassword(router_admin_password, router_admin_password_layout))
												return;

										if (!validatePasswordConfirmation(router_admin_password_confirmation, router_admin_password, router_admin_password_confirmation_layout))
												return;

										thisRequest.routerPostAssociateInit(router_admin_password.getText().toString().trim(), true);
								}
						});

				} else { // router pre initializated

						myActivity.setTitle("Router Association");

						// INVISIBLE keeps the hidden rows' space in the layout, so the password
						// row does not move.
						this.routerAdminEmail.setVisibility(View.INVISIBLE);
						this.routerAdminPasswordConfirmation.setVisibility(View.INVISIBLE);

						this.router_admin_submit.setText(R.string.associate);

						// Only the password is checked here, and false makes
						// routerPostAssociateInit use callAssociate instead of callAssociateInit.
						this.router_admin_submit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										Log.i("ROUTER", "Clicked on Associate Button");

										if (!validatePassword(router_admin_password, router_admin_password_layout))
												return;

										thisRequest.routerPostAssociateInit(router_admin_password.getText().toString().trim(), false);
								}
						});

				}

				// The password field is wired in both modes, so it is set up after the branch.
				thisView.setBackEvent(this.router_admin_password);
				this.router_admin_password.addTextChangedListener(new RouterAssociationTextWatcher(router_admin_password, router_admin_password_layout, null));

				// The overlay consumes clicks, so taps while the spinner is visible do not reach
				// the form underneath.
				this.progressBarInclude.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								Log.e("FragmentRouterAss", "progressBarContainer Prevented Click");
						}
				});

				// The root view is made focusable and given focus so that it receives key events,
				// including back.
				thisView.setBackEvent(_view);
				_view.setFocusableInTouchMode(true);
				_view.requestFocus();

				return _view;
		}

		/**
		 * The trimmed text is passed to Utils.isValidEmail; on failure the layout shows an error
		 * and the field takes focus, and on success setErrorEnabled(false) clears any earlier
		 * error.
		 */
		private boolean validateEmail(EditText _object, TextInputLayout _layout) {
				if (!Utils.isValidEmail(_object.getText().toString().trim())) {
						_layout.setError("Enter a valid email");
						Utils.requestFocus(_object, getMyActivity());
						return false;
				} else {
						_layout.setErrorEnabled(false);
				}
				return true;
		}

		/**
		 * Passwords need at least 5 characters after trimming: "  abcde " counts as 5 and passes,
		 * "abcd " counts as 4 and fails.
		 */
		private boolean validatePassword(EditText _object, TextInputLayout _layout) {
				// The trimmed length is checked, as the value sent is trimmed.
				if (_object.getText().toString().trim().length() < 5) {
						_layout.setError("Password too short (min length: 5)");
						Utils.requestFocus(_object, getMyActivity());
						return false;
				} else {
						_layout.setErrorEnabled(false);
						return true;
				}
		}

		/**
		 * Both values are trimmed before comparing, so "secret " matches "secret".
		 */
		private boolean validatePasswordConfirmation(EditText _object, EditText _objectMain, TextInputLayout _layout) {
				if (!_object.getText().toString().trim().equals(_objectMain.getText().toString().trim())) {
						_layout.setError("Passwords don't match");
						Utils.requestFocus(_object, getMyActivity());
						return false;
				} else {
						_layout.setErrorEnabled(false);
						return true;
				}
		}


		/**
		 * The watcher re-validates its field after every edit, so errors appear and clear as the
		 * user types. compare is used only for the confirmation field and is null otherwise.
		 */
		private class RouterAssociationTextWatcher implements TextWatcher {
				private final EditText field;
				private final TextInputLayout layout;
				private final EditText compare;

				private RouterAssociationTextWatcher(EditText _field, TextInputLayout _layout, EditText _compare) {
						field = _field;
						layout = _layout;
						compare = _compare;
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
						// The validator is chosen by the watched field's view id; an id not listed
						// here does nothing.
						switch (this.field.getId()) {
								case R.id.router_admin_email:
										validateEmail(this.field, this.layout);
										break;

								case R.id.router_admin_password:
										validatePassword(this.field, this.layout);
										break;

								case R.id.router_admin_password_confirmation:
										validatePasswordConfirmation(this.field, this.compare, this.layout);
										break;
						}
				}
		}


		private class ThisView {
				void startSpinner() {
						progressBarInclude.setVisibility(View.VISIBLE);
				}

				/**
				 * INVISIBLE hides the overlay, and its click listener no longer receives taps.
				 */
				void stopSpinner() {
						progressBarInclude.setVisibility(View.INVISIBLE);
				}

				/**
				 * The VPN screen replaces whatever is in frame_container and is added to the back
				 * stack.
				 */
				void openRouter() {
						Log.i("openRouter", "Opening Router");
						FragmentActivity myActivity = getMyActivity();
						FragmentRouterVpn fragment = new FragmentRouterVpn();
						myActivity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
				}

				/**
				 * finish only schedules the activity to close, so it can still serve as the
				 * Intent's context and start MainActivity.
				 */
				void goBack() {
						getMyActivity().finish();
						Intent intent = new Intent(getMyActivity(), MainActivity.class);
						startActivity(intent);
				}

				/**
				 * Only ACTION_DOWN of the back key is handled, so one press triggers goBack once;
				 * returning true consumes it, and every other key returns false so the view still
				 * handles it.
				 */
				void setBackEvent(View listeningView) {
						listeningView.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
										if (event.getAction() == KeyEvent.ACTION_DOWN) {
												if (keyCode == KeyEvent.KEYCODE_BACK) {
														goBack();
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
				 * The spinner is shown before the call; initialization selects callAssociateInit,
				 * otherwise callAssociate. Both send the same password.
				 */
				void routerPostAssociateInit(String _password, final boolean initialization) {
						thisView.startSpinner();

						// call to API
						Call<RouterSoapvpnModel> call;
						if (initialization)
								call = ApiRouterUrl.callAssociateInit(getMyActivity(), _password);
						else
								call = ApiRouterUrl.callAssociate(getMyActivity(), _password);

						call.enqueue(new Callback<RouterSoapvpnModel>() {
								@Override
								public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
										Log.i("api/associate (1)", response.toString());
										// validateRouterResponse returns null for a reply it
										// rejects. The spinner is hidden before branching, and
										// only a non-null resource with code 200 moves on to
										// getRouter.
										RouterModelInterface _resource = Router.validateRouterResponse(response, getMyActivity(), "/api/associate");
										thisView.stopSpinner();

										if (_resource != null) {
												if (response.code() == 200) {
														Log.i("api/associate (2)", "Associated");
														thisRequest.getRouter(router);
												}
										} else {
												// Rejected replies are logged and passed to
												// Utils.wrongRequest.
												Log.e("api/associate (4)", response.message());
												Utils.wrongRequest(response, getMyActivity());
										}
								}

								@Override
								public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
										// A network failure returns to MainActivity through
										// goBack.
										Log.e("api/soapvpn", t.getMessage(), t);
										thisView.goBack();
										thisView.stopSpinner();
								}
						});
				}

				/**
				 * The map is kept for routerGetInfo, which later reads its "identifier" from the
				 * response callback.
				 */
				void getRouter(Map<String, String> _router) {
						this.activeRouter = _router;

						if (this.activeRouter == null) {
								Log.e("getRouter", "No active router");
								return;
						}

						// update local router information
						thisView.startSpinner();
						Utils instance = Utils.getInstance(getMyActivity());
						// Storing init as "0" records the router as initialized, so a later visit
						// with this stored state is in association mode.
						instance.setString("active_router_identifier", this.activeRouter.get("identifier"));
						instance.setString("active_router_name", this.activeRouter.get("name"));
						instance.setString("active_router_init", "0");

						this.routerGetInfo();
				}

				private void routerGetInfo() {
						Log.i("FragmentRouter", "routerGetInfo");

						// call to API
						ApiRouterUrl.callInfo(getMyActivity()).enqueue(new Callback<RouterInfoModel>() {
								@Override
								public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
										Log.i("api/info", response.toString());
										// On a valid reply the active router's identifier is
										// copied onto the resource before the VPN screen opens; an
										// invalid reply is only logged and the form stays. The
										// spinner is hidden in both cases.
										RouterModelInterface _resource = Router.validateRouterResponse(response, getMyActivity(), "api/info");
										if (_resource != null) {
												Log.i("api/info", "DONE");
												_resource.setIdentifier(activeRouter.get("identifier"));
												thisView.openRouter();
										} else
												Log.e("api/info", "ERROR");
										thisView.stopSpinner();
								}

								@Override
								public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
										// On a network failure the spinner started in getRouter
										// is hidden and the error is shown.
										Log.e("api/info", t.getMessage(), t);
										Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
										thisView.stopSpinner();
								}
						});

				}
		}
}
