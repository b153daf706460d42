(ns dynamic-critical-path.core
  (:require [clojure.edn :as edn]))

(defn- fix
  "Applies f to every task as often as there are tasks, so a cycle cannot hang it."
  [f ts]
  (nth (iterate #(zipmap ts (map (partial f %) ts)) {}) (count ts)))

(defn schedule
  "Rows [task processor start finish] in the order placed."
  [{w :tasks es :edges}]
  (let [ps (fn [n] (for [[[a b]] es :when (= b n)] a))
        cs (fn [n] (for [[[a b]] es :when (= a n)] b))
        c (fn [pl a b] (if (and (pl a) (= (first (pl a)) (first (pl b)))) 0 (es [a b])))
        start (fn [pl ae n p]
                (let [pl (assoc pl n [p])]
                  (reduce (fn [t [s e]] (if (<= (+ t (w n)) s) (reduced t) (max t e)))
                          (apply max 0 (for [a (ps n)] (+ (get-in pl [a 1] (ae a)) (w a) (c pl a n))))
                          (sort (for [[m [q s]] pl :when (and s (= q p))] [s (+ s (w m))])))))]
    (loop [pl {} rows []]
      (if (= (count pl) (count w))
        rows
        (let [ae (fix (fn [m n] (get-in pl [n 1] (apply max 0 (for [p (ps n)] (+ (m p 0) (w p) (c pl p n))))))
                      (keys w))
              dcpl (apply max (for [[n d] w] (+ (ae n) d)))
              al (fix (fn [m n] (apply min (- dcpl (w n)) (for [k (cs n)] (- (m k dcpl) (c pl n k) (w n)))))
                      (keys w))
              order #(sort-by (juxt (fn [n] (- (al n) (ae n))) ae identity) %)
              n (or (first (order (filter #(and (not (pl %)) (every? pl (ps %))) (keys w))))
                    (throw (ex-info "the graph has a cycle" {})))
              k (first (order (cs n)))
              [p t] (first (sort-by (fn [[p t s]] [s p])
                                    (for [p (conj (set (map (comp first pl) (ps n))) (count (set (map first (vals pl)))))
                                          :let [t (start pl ae n p)]]
                                      [p t (+ t (if k (start (assoc pl n [p t]) ae k p) 0))])))]
          (recur (assoc pl n [p t]) (conj rows [n p t (+ t (w n))])))))))

(defn -main [& [file]]
  (if file
    (let [rows (schedule (edn/read-string (slurp file)))]
      (doseq [[n & r] rows] (apply println (name n) r))
      (println "length" (apply max 0 (map last rows))))
    (println "usage: galsator.core GRAPH.edn")))
