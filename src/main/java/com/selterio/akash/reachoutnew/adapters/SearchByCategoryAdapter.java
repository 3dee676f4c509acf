/*
 * Shows product categories as a scrolling list in which tapping a category row expands it in place
 * into its sub-categories, and tapping a sub-category expands it into its products. The
 * constructor groups the products by sub-category id once, so displayProducts only has to look
 * lists up. A row tap goes through ViewHolder.onClick to displaySubCategories, whose inflated rows
 * call onSubCategorySelected and then displayProducts, and both levels use the same toggle
 * pattern. currSelected and currSubSelected remember the open row at each level, and a product tap
 * is passed on to the caller's OnItemClickListener.
 */
package com.selterio.akash.reachoutnew.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selterio.akash.reachoutnew.R;
import com.selterio.akash.reachoutnew.models.OnItemClickListener;
import com.selterio.akash.reachoutnew.models.Product;
import com.selterio.akash.reachoutnew.models.ProductCategory;
import com.selterio.akash.reachoutnew.models.ProductSubCategory;

import java.util.ArrayList;
import java.util.List;

public class SearchByCategoryAdapter extends RecyclerView.Adapter<SearchByCategoryAdapter.ViewHolder>
{
    private List<ProductCategory>       productCategories;
    /**
     * Product lists keyed by sub-category id, built once in the constructor; a sub-category with
     * no products has no entry here.
     */
    private SparseArray<List<Product>>  subCategoryProductMap;
    private OnItemClickListener         itemClickListener;
    private Context                     context;
    /**
     * The category row view that is open or was last opened. Tapping it again toggles it, and
     * tapping another row collapses it first. It is null until the first tap and again after its
     * view is rebound.
     */
    private View                        currSelected;
    /**
     * Plays the same role for the sub-category rows inside the open category, and is reset to null
     * whenever those rows are rebuilt.
     */
    private View                        currSubSelected;
    private View.OnClickListener        productClickListener;

    public SearchByCategoryAdapter(List<ProductCategory> productCategories, List<Product> products, OnItemClickListener itemClickListener, Context context)
    {
        this.productCategories      = productCategories;
        this.itemClickListener      = itemClickListener;
        this.context                = context;

        // group products by their sub category id
        subCategoryProductMap = new SparseArray<>();
        for( Product product : products )
        {
            // get with a default returns a fresh empty list when the id is not present yet. Every
            // product needs a non-null sub-category id or intValue() throws. For products with
            // sub-category ids 7, 7 and 9, the map ends as 7 → two products and 9 → one.
            List<Product> productList = subCategoryProductMap.get( product.getSub_category_id().intValue(), new ArrayList<Product>() );
            productList.add( product );
            // The put is what stores a newly created list; for an id already present it just
            // stores the same list again.
            subCategoryProductMap.put( product.getSub_category_id(), productList );
        }

        productClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position passed on is always 0, so the receiver has to tell products apart
                // by the clicked view, whose item_data text holds the serialized product.
                if(SearchByCategoryAdapter.this.itemClickListener != null)
                    SearchByCategoryAdapter.this.itemClickListener.OnItemClick(v,0);
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Category rows and sub-category rows share this layout, so both have a name text and an
        // expandable_container that can be opened.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_item, parent, false );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        ProductCategory productCategory = productCategories.get(position);
        holder.name.setText(productCategory.getName());
        // a recycled row comes back closed, and no longer the selected one
        holder.sub_category_container.setVisibility(View.GONE);
        // Clearing the reference means the next tap on this recycled view opens it afresh, rather
        // than toggling a row that now shows a different category.
        if(currSelected == holder.itemView)
            currSelected = null;
    }

    @Override
    public int getItemCount()
    {
        return productCategories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView              name;
        LinearLayout          sub_category_container;

        ViewHolder( final View itemView )
        {
            super( itemView );
            name = (TextView) itemView.findViewById(R.id.name);
            sub_category_container = (LinearLayout) itemView.findViewById(R.id.expandable_container);
            // The whole row is the click target, so onClick receives itemView and compares it with
            // currSelected.
            itemView.setOnClickListener( this );
        }


        @Override
        public void onClick( View v )
        {
            // Tapping the open row flips its container. Reopening it rebuilds the sub-category
            // rows, which also drops any open sub-category.
            if(currSelected == v)
            {
                if(currSelected.findViewById( R.id.expandable_container).getVisibility() == View.VISIBLE)
                    currSelected.findViewById( R.id.expandable_container).setVisibility(View.GONE );
                else
                {
                    currSelected.findViewById( R.id.expandable_container).setVisibility(View.VISIBLE);
                    displaySubCategories(((LinearLayout)currSelected.findViewById( R.id.expandable_container)), getAdapterPosition());
                }
            }
            else
            {
                // Tapping another row hides the previous row's container but leaves its child
                // views in place; they are replaced the next time that row opens.
                if(currSelected != null)
                {
                    currSelected.findViewById( R.id.expandable_container).setVisibility(View.GONE);
                }
                v.findViewById( R.id.expandable_container).setVisibility(View.VISIBLE);
                currSelected = v;

                // getAdapterPosition selects which category's sub-categories fill this row.
                displaySubCategories(((LinearLayout)currSelected.findViewById( R.id.expandable_container)), getAdapterPosition());
            }
        }
    }

    /**
     * Expands or collapses a sub-category row the same way the ViewHolder handles category rows:
     * tapping it again flips it, and tapping another closes the previous one first. If the
     * sub-category has no products, the container is still shown, but displayProducts adds nothing
     * to it.
     */
    private void onSubCategorySelected(View view, ProductSubCategory subCategory)
    {
        if(currSubSelected == view)
        {
            if(currSubSelected.findViewById( R.id.expandable_container).getVisibility() == View.VISIBLE)
                currSubSelected.findViewById( R.id.expandable_container).setVisibility(View.GONE );
            else
            {
                currSubSelected.findViewById( R.id.expandable_container).setVisibility(View.VISIBLE);
                displayProducts(((LinearLayout)currSubSelected.findViewById( R.id.expandable_container)), subCategory);
            }
        }
        else
        {
            if(currSubSelected != null)
            {
                currSubSelected.findViewById( R.id.expandable_container).setVisibility(View.GONE);
            }
            view.findViewById( R.id.expandable_container).setVisibility(View.VISIBLE);
            currSubSelected = view;

            displayProducts(((LinearLayout)currSubSelected.findViewById( R.id.expandable_container)), subCategory);
        }
    }

    private void displaySubCategories(LinearLayout container, int position)
    {
        ProductCategory productCategory = productCategories.get(position);
        // The old sub-category rows are about to be removed, so a remembered one would no longer
        // be on screen.
        currSubSelected = null;
        container.removeAllViews();
        for( final ProductSubCategory subCategory : productCategory.getSub_categories() )
        {
            View subCategoryContainer = LayoutInflater.from( context ).inflate( R.layout.expandable_item, container, false );
            // Padding is in pixels; 50 indents sub-category names under their category.
            subCategoryContainer.setPadding(50,0,0,0);
            TextView nameView = (TextView) subCategoryContainer.findViewById(R.id.name);
            nameView.setText(subCategory.getName());
            container.addView(subCategoryContainer);

            // Each listener captures its own subCategory, so the tap knows which products to show
            // without looking up a position.
            subCategoryContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onSubCategorySelected(view, subCategory);
                }
            });
        }
    }

    private void displayProducts( LinearLayout container, ProductSubCategory subCategory )
    {
        // No map entry means no products, so the method returns before the container is cleared.
        if( subCategoryProductMap.get( subCategory.getId().intValue() ) == null )
            return;

        container.removeAllViews();
        // Indents the product rows further, below the sub-category name.
        container.setPadding(50,0,0,0);
        for( Product product : subCategoryProductMap.get( subCategory.getId().intValue() ))
        {
            View productContainer = LayoutInflater.from( context ).inflate( R.layout.order_subcategory_item, container, false );
            TextView nameView = (TextView) productContainer.findViewById(R.id.name);
            TextView dataView = (TextView) productContainer.findViewById(R.id.item_data);
            nameView.setText(product.getName());
            // The serialized product is placed in item_data so the receiver of the shared
            // productClickListener can read the product from the tapped view.
            dataView.setText(product.serialize());
            container.addView(productContainer);

            productContainer.setOnClickListener(productClickListener);
        }
    }

}
