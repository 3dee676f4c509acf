/*
 * Shows the signed-in employee's orders in a swipe-to-refresh list and lets the user view, edit,
 * delete or share them. Each server call goes through the api with a tag, and onSuccess switches
 * on that tag. The order list reply refills the shared orders list, a delete triggers a reload,
 * the bare details tag stores product fields, and any other tag is one order's details. Sharing
 * fetches details for every selected order and counts the replies in tracker. When the last reply
 * arrives it builds a PDF from selectedOrders and productFields and offers it to a share chooser.
 */
package com.selterio.akash.reachoutnew.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selterio.akash.reachoutnew.OrderEditActivity;
import com.selterio.akash.reachoutnew.OrderViewActivity;
import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.adapters.OrdersAdapter;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.ProductFields;
import com.selterio.akash.reachoutnew.models.SelteRioExtraRequestParams;
import com.selterio.akash.reachoutnew.utilities.ApplicationController;
import com.selterio.akash.reachoutnew.utilities.OrderPdfGenerator;
import com.selterio.akash.reachoutnew.utilities.SelteRioAPI;
import com.selterio.akash.reachoutnew.utilities.Utility;
import com.selterio.akash.reachoutnew.utilities.VolleyCallBacks;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment implements VolleyCallBacks {
    RecyclerView recyclerView;
    OrdersAdapter adapter;
    /**
     * Same list instance handed to the adapter, so clearing and refilling it here changes what the
     * adapter shows once it is notified.
     */
    ArrayList<Order> orders;
    /**
     * Orders of the latest share, keyed by order id so a details reply can find its order from the
     * id carried in its tag.
     */
    SparseArray<Order> selectedOrders;
    SelteRioAPI api;
    ProductFields productFields;
    SwipeRefreshLayout refreshLayout;
    FloatingActionButton share;
    /**
     * Number of order-details replies still expected for the current share; the PDF is built when
     * it falls to zero.
     */
    Integer tracker;
    final String DELETE_REQUEST = "DeleteOrder";
    final String ORDERS_REQUEST = "GetOrder";
    /**
     * Used bare as the tag of the product fields request and, with an order id appended, as the
     * tag of each order details request.
     */
    final String ORDER_DETAILS_REQ = "OrderDetails";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orders = new ArrayList<>();
        selectedOrders = new SparseArray<>();

        OnItemClickListener viewListener = new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, final int position) {
                // Position indexes the shared orders list, so it must match the adapter's current
                // data.
                Order order = orders.get(position);
                Intent intent = new Intent(getContext(), OrderViewActivity.class);
                intent.putExtra("order", order.serialize());
                // Started from the activity, so the result for this request code reaches the
                // activity, not this fragment.
                getActivity().startActivityForResult(intent, 1006);
            }
        };

        OnItemClickListener deleteListener = new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, final int position) {
                new AlertDialog.Builder(getContext()).setTitle("Confirm delete").
                        setMessage("Are you sure you want to delete this order?").
                        setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the id is set on the order sent for deletion; the list is
                                // reloaded once the delete succeeds.
                                Order order = new Order();
                                order.setId(orders.get(position).getId());
                                api.authenticatedRequest("http://203.0.113.10:8080/api/delete/order", Request.Method.POST,
                                        order, DELETE_REQUEST, null, getContext());
                                // The spinner is cleared by onSuccess or onError when the delete
                                // answers.
                                refreshLayout.setRefreshing(true);
                            }
                        }).setNegativeButton("No", null).show();
            }
        };

        OnItemClickListener editListener = new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                Order order = orders.get(position);
                Intent intent = new Intent(getContext(), OrderEditActivity.class);
                intent.putExtra("order", order.serialize());
                getActivity().startActivityForResult(intent, 1008);
            }
        };

        OnItemClickListener visibilityListener = new OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The adapter reports a count through the position argument here: zero hides the
                // share button and any other value shows it.
                if (position == 0)
                    share.setVisibility(View.GONE);
                else
                    share.setVisibility(View.VISIBLE);
            }
        };

        adapter = new OrdersAdapter(getActivity(), orders, viewListener, editListener, deleteListener, visibilityListener);
        // Created after the adapter and before any lifecycle method that sends requests, since
        // onStart and all the listeners use it.
        api = new SelteRioAPI(this, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up in the activity, not in the inflated view, so the activity's layout
        // must contain these ids.
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.refresh_order);
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_order);
        share = (FloatingActionButton) getActivity().findViewById(R.id.share_order);
        // Hidden until the adapter reports a selection.
        share.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
                Calendar cal = Calendar.getInstance();
                // Start and end date are both set to now, the same as in onStart and after a
                // delete.
                extraRequestParams.setEnd_date(cal.getTime());
                extraRequestParams.setStart_date(cal.getTime());
                extraRequestParams.setEmp_id(ApplicationController.getInstance().getEmployee().getId());
                api.authenticatedRequest("http://203.0.113.10:8080/api/read/order", Request.Method.GET, null, ORDERS_REQUEST,
                        extraRequestParams, getContext());
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // answers to an earlier share would find their orders gone
                for (int i = 0; i < selectedOrders.size(); i++)
                    api.cancelPendingRequest(ORDER_DETAILS_REQ + selectedOrders.keyAt(i));
                // Reset before queuing so replies for this share are counted from zero; with
                // nothing selected tracker stays 0 and no PDF is made.
                selectedOrders.clear();
                tracker = 0;
                for (Order order : adapter.getSelectedOrders()) {
                    SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
                    extraRequestParams.setOrder_id(order.getId());
                    // Incremented once per queued request; for example, selecting orders 7 and 9
                    // sets tracker to 2, and the second details reply drops it to 0 and triggers
                    // createPdf.
                    ++tracker;
                    selectedOrders.put(order.getId(), order);
                    api.authenticatedRequest("http://203.0.113.10:8080/api/read/order_details", Request.Method.GET, null,
                            ORDER_DETAILS_REQ + order.getId(), extraRequestParams, getContext());
                }
                // The selection is cleared after its orders are copied into selectedOrders, which
                // keeps them for the PDF.
                adapter.clearSelection();
                share.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Generating Report", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
        Calendar cal = Calendar.getInstance();
        extraRequestParams.setEnd_date(cal.getTime());
        extraRequestParams.setStart_date(cal.getTime());
        extraRequestParams.setEmp_id(ApplicationController.getInstance().getEmployee().getId());
        // Both requests run on each start; the product fields reply arrives under the bare details
        // tag and fills productFields for the PDF.
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/order", Request.Method.GET, null, ORDERS_REQUEST, extraRequestParams, getContext());
        api.authenticatedRequest("http://203.0.113.10:8080/api/read/product_fields", Request.Method.GET, null, ORDER_DETAILS_REQ, null, getContext());
    }

    @Override
    public void onSuccess(String response, String tag) {
        // Runs for every tag, including details replies that never started the spinner.
        refreshLayout.setRefreshing(false);
        switch (tag) {
            case ORDERS_REQUEST:
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("items");
                    // Dates in the order JSON must match this pattern to parse.
                    Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
                    orders.clear();
                    // Positions are about to change, so an old selection would point at different
                    // orders.
                    adapter.clearSelection();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        orders.add(gson.fromJson(obj.toString(), Order.class));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Unable to parse response", Toast.LENGTH_SHORT).show();
                }
                break;
            case DELETE_REQUEST:
                // Show success message and refresh orders.
                Snackbar.make(refreshLayout, "Order deleted successfully", Snackbar.LENGTH_LONG).show();
                SelteRioExtraRequestParams extraRequestParams = new SelteRioExtraRequestParams();
                Calendar cal = Calendar.getInstance();
                extraRequestParams.setEnd_date(cal.getTime());
                extraRequestParams.setStart_date(cal.getTime());
                extraRequestParams.setEmp_id(ApplicationController.getInstance().getEmployee().getId());
                api.authenticatedRequest("http://203.0.113.10:8080/api/read/order", Request.Method.GET, null, ORDERS_REQUEST,
                        extraRequestParams, getContext());
                break;
            case ORDER_DETAILS_REQ:
                productFields = new Gson().fromJson(response, ProductFields.class);
                break;
            default:
                // Strips the prefix to get the order id back; for example, tag OrderDetails42
                // gives 42.
                Integer orderId = Integer.parseInt(tag.replace(ORDER_DETAILS_REQ, ""));
                try {
                    Order order = selectedOrders.get(orderId);
                    // Details are replaced rather than appended, so sharing the same order again
                    // does not duplicate its lines.
                    order.setDetails(new ArrayList<OrderDetail>());
                    ArrayList<OrderDetail> details = Utility.extractItemsFromJsonArray(response, "items", OrderDetail.class);
                    for (OrderDetail detail : details) {
                        order.getDetails().add(detail);
                    }

                    // Only the reply that brings the count to zero builds the PDF, whatever order
                    // the replies arrive in.
                    if (--tracker == 0)
                        createPdf();

                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Error reading from server", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onError(int code, String tag, String message) {
        refreshLayout.setRefreshing(false);
        Log.v("SelteRio", message);
        Toast.makeText(getContext(), Utility.errorMessage(message), Toast.LENGTH_LONG).show();
    }

    private void createPdf() {
        // Builds the report from every order of the latest share together with the stored product
        // fields.
        Uri uri = OrderPdfGenerator.generatePdf(selectedOrders, productFields, getContext());
        Toast.makeText(getContext(), "Report generated successfully", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The PDF URI goes out as EXTRA_STREAM through a chooser so the user picks the app to
        // share with.
        startActivity(Intent.createChooser(intent, "Share File"));
    }
}
