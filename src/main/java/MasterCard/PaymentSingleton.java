/*
 * Holds one eagerly created instance reached through getInstance. recordPayment takes a string and
 * has an empty body.
 */
package MasterCard;

public class PaymentSingleton {

    private static final PaymentSingleton instance = new PaymentSingleton();

    private PaymentSingleton(){

    }

    public static PaymentSingleton getInstance(){
        return instance;
    }

    public void recordPayment(String data){

    }

}
