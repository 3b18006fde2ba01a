/*
 * Single-method callback; implementers run their code whenever callback() is invoked.
 */
package tourguide.tourguide;

public interface MyListener {
    void callback();

}
