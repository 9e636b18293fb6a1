[{"issuename":"January 2026","url":"http://publisher.example/magazines/en1-cover.jpg","totalpages":"3","contentstitle":"Cover@1#News@2#Sport@3"},
{"issuename":"February 2026","url":"http://publisher.example/magazines/en2-cover.jpg","totalpages":"2","contentstitle":"null"}]
