package com.norrinex.platformmodels.communication;

import com.norrinex.platformmodels.Address;
import com.norrinex.platformmodels.Cart;
import com.norrinex.platformmodels.Category;
import com.norrinex.platformmodels.PaymentMethod;
import com.norrinex.platformmodels.Product;
import com.norrinex.platformmodels.ProductCart;
import com.norrinex.platformmodels.ShippingMethod;
import com.norrinex.platformmodels.User;
import com.norrinex.platformmodels.enums.ProductViewType;
import com.norrinex.platformmodels.interfaces.ConvertListObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertObjectListener;
import com.norrinex.platformmodels.interfaces.ConvertResponseListener;

import java.util.ArrayList;

/**
 * Contract each platform backend implements. Most calls are asynchronous, and their results come
 * back through a listener instead of a return value. ConvertListObjectListener delivers
 * collections, ConvertObjectListener delivers a single object, and ConvertResponseListener reports
 * only success or failure. Each listener reports conversion errors separately from connection
 * errors. The CPF, CNPJ and RG checks, store cookies, product view type and currency are answered
 * synchronously. Paged calls take page and pageSize alongside the listener. updateProductOnCart
 * takes the new quantity as a String, while ProductCart keeps quantity as an int, so callers must
 * convert it. insertProductsOnCart takes a list, so several items can go in one call, while delete
 * and update act on a single ProductCart.
 */
public abstract class ServiceApiModel {

    /**
     * Shared instance slot, assigned only null in this class. Reading it before a subclass stores
     * an instance yields null.
     */
    protected static ServiceApiModel model = null;

    /**
     * Validation of CPF fields
     */
    public abstract int cpfRequired();

    /**
     * Validation of CNPJ fields
     */
    public abstract int cnpjRequired();

    /**
     * Validation of RG fields
     */
    public abstract int rgRequired();

    /**
     * Getting store information
     */
    public abstract void getStoreInformation(ConvertObjectListener connectionListener);

    /**
     * Getting the API token from the server
     */
    public abstract void getApiToken(ConvertResponseListener connectionListener);

    /**
     * Getting store cookies
     */
    public abstract ArrayList<Object> getStoreCookies();

    /**
     * Getting the way products are displayed
     */
    public abstract ProductViewType getProductViewType();

    /**
     * returns the currency type of the platform
     * @return currency
     */
    public abstract String getPlatformCurrency();

    /**
     * Service to creating new user on API
     * @param user the user class
     */
    public abstract void createUser(User user, ConvertResponseListener connectionListener);

    /**
     * Getting main categories from API
     */
    public abstract void getCategories(ConvertListObjectListener connectionListener);

    /**
     * Service from get the categories images
     */
    public abstract void getCategoriesImage(Category category, ConvertObjectListener connectionListener);

    /**
     * Get all products
     */
    public abstract void getAllProducts(ConvertListObjectListener connectionListener, int page, int pageSize);

    /**
     * Service from get the products information when we have the product ID
     */
    public abstract void getProductByID(Product p, ConvertObjectListener connectionListener);

    /**
     * Service from get the products information when we have the category ID
     */
    public abstract void getProductsByCategoryID(Category category, ConvertListObjectListener connectionListener, int page, int pageSize);

    /**
     * Service from get the products matching a search term
     */
    public abstract void getProductBySearch(String searchTerm, ConvertListObjectListener connectionListener, int page, int pageSize);

    /**
     * Service from getting user information
     * @param user the user class
     */
    public abstract void getUser(User user, ConvertResponseListener connectionListener);

    /**
     * Service from update user information
     * @param user the user class
     */
    public abstract void updateUser(User user, ConvertResponseListener connectionListener);

    /**
     * Service to login user on current aplication
     * @param user the user class
     */
    public abstract void loginUser(User user, ConvertResponseListener connectionListener);

    /**
     * Service from create a new address
     * @param address the address class
     */
    public abstract void createAddress(Address address, ConvertResponseListener connectionListener);

    /**
     * Service from update address information
     * @param address the address class
     */
    public abstract void updateAddress(Address address, ConvertResponseListener connectionListener);

    /**
     * Service from get the address states
     */
    public abstract void getAddressesStates(ConvertListObjectListener connectionListener);

    /**
     * Service from get all user addresses
     */
    public abstract void getUserAddresses(ConvertListObjectListener connectionListener);

    /**
     * Service from get all shipping methods
     */
    public abstract void getShippingMethods(ConvertListObjectListener connectionListener);

    /**
     * Service from choose the shipping address
     */
    public abstract void choiceShippingAddress(Address a, ConvertResponseListener connectionListener);

    /**
     * Service from insert the chosen shipping method
     */
    public abstract void insertShippingMethod(ShippingMethod sM, ConvertResponseListener connectionListener);

    /**
     * Service from get all payment methods
     */
    public abstract void getPaymentsMethods(ConvertListObjectListener connectionListener);

    /**
     * Service from insert the chosen payment method
     */
    public abstract void insertPaymentMethod(PaymentMethod pM, ConvertResponseListener connectionListener);

    /**
     * Service for getting products from logged cart
     */
    public abstract void getCart(ConvertObjectListener connectionListener);

    /**
     * Service for delete product from logged cart
     */
    public abstract void deleteProductFromCart(ProductCart product, ConvertResponseListener connectionListener);

    /**
     * Service for insert product on logged user cart
     * @param products the products array
     */
    public abstract void insertProductsOnCart(ArrayList<ProductCart> products, ConvertResponseListener connectionListener);

    /**
     * Service for update product on logged user cart
     */
    public abstract void updateProductOnCart(ProductCart product, String newQuantity, ConvertResponseListener connectionListener);

    /**
     * Service for confirm checkout with the cart
     */
    public abstract void confirmCheckoutWithCart(Cart cart, ConvertObjectListener connectionListener);

    /**
     * Service for finish the order
     */
    public abstract void finnishOrder(ConvertObjectListener connectionListener);

    /**
     * Service for delete an address
     */
    public abstract void deleteAddress(Address address, ConvertResponseListener connectionListener);
}
